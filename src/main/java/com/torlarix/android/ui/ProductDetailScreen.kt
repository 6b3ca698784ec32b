/*
 * Shows one product's details and lets the user pick a SKU and a quantity, then either add it to
 * the cart or buy it at once. The screen reads product detail, error and added-cart state from the
 * ShopViewModel flows. It keeps the chosen SKU, the quantity and a buy-now flag in local
 * remembered state. Both bottom buttons call addToCart. When the resulting cart entry arrives, the
 * buy-now path passes its cartId to onCheckout, and every result is then cleared through
 * consumeAddedCart.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torlarix.android.data.Sku
import com.torlarix.android.ui.theme.brandOrange

@Composable
fun ProductDetailScreen(
    productId: Long,
    viewModel: ShopViewModel,
    isLoggedIn: Boolean,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onCheckout: (List<Long>) -> Unit
) {
    val detail by viewModel.productDetail.collectAsState()
    val error by viewModel.error.collectAsState()
    val addedCart by viewModel.addedCart.collectAsState()
    var selectedSku by remember { mutableStateOf<Sku?>(null) }
    var quantity by remember { mutableIntStateOf(1) }
    var immediate by remember { mutableStateOf(false) }

    // Keyed on productId, so a change of product on the same screen fetches fresh detail.
    LaunchedEffect(productId) { viewModel.loadProduct(productId) }
    LaunchedEffect(detail) {
        // Preselects the SKU with defaultSelected == 1, or else the first SKU. When there is no
        // detail or no SKUs, the selection becomes null, which disables both buttons.
        selectedSku = detail?.skus?.firstOrNull { it.defaultSelected == 1 } ?: detail?.skus?.firstOrNull()
    }
    LaunchedEffect(addedCart) {
        // A null result means nothing is pending, which is also the state after consumeAddedCart
        // clears it.
        val result = addedCart ?: return@LaunchedEffect
        // Only a buy-now tap sets immediate, so a plain add-to-cart result is consumed without
        // leaving the screen.
        if (immediate) {
            onCheckout(listOf(result.cartId))
            immediate = false
        }
        // Clearing the result stops the same cart entry from firing this effect's checkout again.
        viewModel.consumeAddedCart()
    }

    Scaffold(
        topBar = { AppTopBar("商品详情", onBack) },
        bottomBar = {
            detail?.let {
                // The bar is shown only after detail has loaded, because it sits inside
                // detail?.let.
                Row(
                    modifier = Modifier
                        .background(Color.White)
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedButton(
                        onClick = {
                            if (isLoggedIn) {
                                // Passes false as the last argument for a plain add. A signed-out
                                // user is sent to onLogin instead.
                                selectedSku?.let { viewModel.addToCart(productId, it.unique, quantity, false) }
                            } else onLogin()
                        },
                        modifier = Modifier.weight(1f),
                        enabled = selectedSku != null && selectedSku?.stock!! > 0
                    ) { Text("加入购物车") }
                    Button(
                        onClick = {
                            if (isLoggedIn) {
                                selectedSku?.let {
                                    // Set before the call, so the flag is already true when the
                                    // added-cart result reaches the effect above.
                                    immediate = true
                                    viewModel.addToCart(productId, it.unique, quantity, true)
                                }
                            } else onLogin()
                        },
                        modifier = Modifier.weight(1f),
                        enabled = selectedSku != null && selectedSku?.stock!! > 0,
                        colors = ButtonDefaults.buttonColors(containerColor = brandOrange)
                    ) { Text("立即购买") }
                }
            }
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding)) {
            item { error?.let { ErrorText(it) } }
            detail?.let { item { ProductDetailInfo(it) } }
            detail?.let { product ->
                item {
                    SkuList(
                        product = product,
                        selectedSku = selectedSku,
                        onSelect = { selectedSku = it }
                    )
                }
                item {
                    // The selected SKU's stock is passed as the bound for the control, and 0 is
                    // passed when no SKU is selected.
                    QuantityControl(
                        quantity = quantity,
                        stock = selectedSku?.stock ?: 0,
                        onQuantityChange = { quantity = it }
                    )
                }
                // The parameters section is left out entirely when the product has none.
                if (product.params.isNotEmpty()) {
                    item { ParamsSection(product.params) }
                }
                item { DescriptionSection(product.description) }
            }
        }
    }
}
