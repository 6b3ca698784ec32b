/*
 * Renders the shopping cart from the view model's cart, selection and error flows, which are
 * collected as Compose state so the screen recomposes whenever any of them changes. Cart items sit
 * inside groups, so the totals and select-all counts flatten the groups first. The selection is a
 * collection of item ids kept in the view model, and each row reports checkbox and quantity
 * changes back by id. The bottom bar and checkout pass only those ids, and items in the failure
 * list are shown separately.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import coil.compose.AsyncImage
import com.torlarix.android.data.CartData
import com.torlarix.android.data.CartItem

@Composable
fun CartScreen(viewModel: CartViewModel, isLoggedIn: Boolean, onLogin: () -> Unit, onCheckout: (List<Long>) -> Unit) {
    val cart by viewModel.cart.collectAsState()
    val selected by viewModel.selected.collectAsState()
    val error by viewModel.error.collectAsState()
    val allItems = cart.list.flatMap { it.list }
    val selectedItems = allItems.filter { it.id in selected }
    // Sums price times quantity over the selected items only, and an item without a sku counts as
    // 0. For example, 12.5 × 2 plus 3.0 × 1 gives 28.0.
    val total = selectedItems.sumOf { (it.sku?.price ?: 0.0)*it.quantity }
    val allIds = cart.list.flatMap { group -> group.list.map { it.id } }
    // Keyed on isLoggedIn, so load runs on first composition and again whenever login state
    // changes, not on every recomposition.
    LaunchedEffect(isLoggedIn) { viewModel.load() }
    // The bottom bar exists only while the cart has groups, so its select-all label never compares
    // an empty selection against an empty cart.
    Scaffold(topBar = { AppTopBar("购物车") }, bottomBar = {
        if (cart.list.isNotEmpty()) Row(Modifier.fillMaxWidth().padding(12.dp), Arrangement.Start,
            Alignment.CenterVertically) {
            TextButton(onClick = { viewModel.toggleAll() }) {
                // The label flips to deselect-all once the selected count equals the total count
                // of item ids across all groups.
                Text(if (selected.size == allIds.size)
                    "取消全选" else "全选(${selected.size})")
            }
            Text(money(total), Modifier.weight(1f), color = Color(0xFFE93323),
                fontWeight = FontWeight.Bold)
            OutlinedButton(onClick = { viewModel.deleteSelected() }, enabled =
                selected.isNotEmpty()) { Text("删除") }
            // Hands the caller a list copy of the selected ids. The button is disabled when
            // nothing is selected.
            Button(onClick = { onCheckout(selected.toList()) }, Modifier.padding(start = 8.dp),
                enabled = selected.isNotEmpty()) {
                Text("结算")
            }
        }
    }) { padding -> LazyColumn(Modifier.padding(padding)) {
            item {
                // The error slot is always emitted as a lazy item, and it renders nothing while
                // the error is null.
                error?.let { Text(it, Modifier.padding(12.dp), color = Color.Red) }
            }
            // The empty view needs the user to be logged in and both the group list and the
            // failure list to be empty. The login prompt does not hide any groups already loaded.
            if (!isLoggedIn) item { LoginPrompt(onLogin) } else if (cart.list.isEmpty() && cart.fail.isEmpty()) {
                item { EmptyView("购物车是空的") }
            }
            // Each group is one lazy item, so all rows in a group compose and scroll together.
            items(cart.list) { group ->
                group.list.forEach { cartItem ->
                    CartRow(cartItem, cartItem.id in selected, { viewModel.toggle(it) }) { id, quantity ->
                        viewModel.change(id, quantity)
                    }
                }
            }
            if (cart.fail.isNotEmpty()) item { CartFailures(cart, viewModel) } } }
}

/**
 * Shows one cart item. Both callbacks carry the item id, so the parent can route them without
 * capturing the row.
 */
@Composable private fun CartRow(
    item: CartItem, checked: Boolean, onToggle: (Long) -> Unit,
    onQuantity: (Long, Int) -> Unit
) {
    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, { onToggle(item.id) })
        // Uses the sku image when present and falls back to the product image. The product name is
        // the content description.
        AsyncImage(
            item.sku?.image ?: item.product?.image,
            item.product?.name,
            Modifier.size(88.dp).clip(RoundedCornerShape(10.dp)),
            contentScale = ContentScale.Crop
        )
        Column(
            Modifier.padding(start =
                10.dp), Arrangement.Top, Alignment.Start) {
            Text(item.product?.name ?: "", fontSize = 14.sp, maxLines = 2)
            Text(item.sku?.sku ?: "", color = Color.Gray, fontSize = 12.sp, maxLines = 1)
            Text(money(item.sku?.price ?: 0.0), color =
                Color(0xFFE93323), fontWeight = FontWeight.Bold);
            // Forwards each new quantity from the selector together with this item's id.
            QuantitySelector(item.quantity) {
                quantity
                    -> onQuantity(item.id, quantity)
            }
        }
    }
}

// Items that can no longer be bought, and the button that deletes them.
@Composable private fun CartFailures(cart: CartData, viewModel: CartViewModel) {
    Column(Modifier.fillMaxWidth().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The header count is the size of the failure list, and the weighted text pushes the
            // clear button to the row's end.
            Text("失效商品 ${cart.fail.size} 件", Modifier.weight(1f), color = Color.Gray)
            TextButton(onClick = { viewModel.clearInvalid() }) { Text("清空失效") }
        }
        // Lists each failed item's product name on one line, leaving the line blank when the
        // product is missing.
        cart.fail.forEach { Text(it.product?.name ?: "", color = Color.Gray, fontSize = 13.sp, maxLines = 1) }
    }
}
