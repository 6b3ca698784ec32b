/*
 * Draws the order-confirmation page. It collects the view model's state flows (addresses, selected
 * address, preview, payment options, chosen pay type, created order, pending Alipay payment and
 * error) and redraws whenever any of them changes. Loading starts from the cart ids, and picking
 * an address asks the view model to re-preview those same ids. Submitting is enabled only once
 * both a preview and a selected address exist. A created order or a finished Alipay payment passes
 * its order id to onCreated, while the private composables each draw one address, merchant or
 * payment row and report taps back through callbacks.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.RadioButton
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.Address
import com.torlarix.android.data.PaymentOption
import com.torlarix.android.data.PreviewMerchant

@Composable
fun CheckoutScreen(
    cartIds: List<Long>,
    viewModel: CheckoutViewModel,
    onBack: () -> Unit,
    onAddresses: () -> Unit,
    onCreated: (Long) -> Unit
) {
    val addresses by viewModel.addresses.collectAsState()
    val selected by viewModel.selectedAddress.collectAsState()
    val preview by viewModel.preview.collectAsState()
    val created by viewModel.createdOrder.collectAsState()
    val alipayPayment by viewModel.alipayPayment.collectAsState()
    val paymentOptions by viewModel.paymentOptions.collectAsState()
    val payType by viewModel.payType.collectAsState()
    val error by viewModel.error.collectAsState()
    // Keyed on cartIds, so load runs on first composition and again only when a different list
    // arrives, never on a plain recomposition.
    LaunchedEffect(cartIds) { viewModel.load(cartIds) }
    // Keyed on the created id, so navigation runs once per new order; a null value does nothing.
    // The id is cleared first, so the next checkout does not jump straight to the orders page.
    LaunchedEffect(created) { created?.let { viewModel.createdOrder.value = null; onCreated(it) } }
    // Report the Alipay result, then continue to the order it was paid for.
    AlipayPaymentEffect(alipayPayment?.orderInfo) { resultStatus ->
        alipayPayment?.let { payment ->
            val orderId = payment.orderId
            // The result status goes to the view model first, and navigation then uses the order
            // id captured from this same payment.
            viewModel.completeAlipayPayment(resultStatus)
            onCreated(orderId)
        }
    }
    Scaffold(topBar = { AppTopBar("提交订单", onBack) }, bottomBar = {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // While the preview is still null the total falls back to 0.0, so the bar shows a zero
            // amount instead of staying empty.
            Text("合计 ${money(preview?.payPrice ?: 0.0)}", Modifier.weight(1f), color = Color(0xFFE93323), fontWeight = FontWeight.Bold)
            // Submits the same cartIds the screen was opened with, and the button stays disabled
            // until a preview has loaded and an address is selected.
            Button(onClick = { viewModel.create(cartIds) }, enabled = preview != null && selected != null) { Text("提交订单") }
        }
    }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            // This item is always added to the list but draws nothing while error is null.
            item { error?.let { Text(it, color = Color(0xFFE93323), modifier = Modifier.padding(14.dp)) } }
            item { SectionTitle("收货地址", "管理", onAddresses) }
            // The empty-state prompt appears only when there are no addresses, and then the items
            // call below adds zero rows.
            if (addresses.isEmpty()) {
                item { EmptyView("暂无收货地址\n请新建或编辑收货地址", "去地址管理", onAddresses) }
            }
            items(addresses.size) { index ->
                val address = addresses[index]
                // Selection is matched by id, so a reloaded Address with the same id still shows
                // as chosen. A tap selects it and re-previews with the current cart ids.
                AddressPicker(address, selected?.id == address.id) { viewModel.selectAddress(cartIds, address) }
            }
            // Each merchant gets its own list item, and with a null preview or null merchants no
            // blocks are shown.
            preview?.merchants?.forEach { merchant ->
                item { PreviewBlock(merchant) }
            }
            item {
                Card(Modifier.fillMaxWidth().padding(14.dp), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("支付方式", fontWeight = FontWeight.Bold)
                        // The option whose type equals payType is drawn as checked, and if no
                        // option matches, none is.
                        paymentOptions.forEach { option ->
                            PaymentRow(option, payType == option.type) { viewModel.selectPayment(option.type) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun AddressPicker(address: Address, selected: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The radio button and the whole row share one onClick, so tapping either of them picks
        // this address.
        RadioButton(selected, onClick)
        Column(Modifier.weight(1f)) {
            Text("${address.realName}  ${address.phone}", fontWeight = FontWeight.Medium)
            Text(address.fullText, color = Color.Gray, fontSize = 13.sp)
        }
    }
}

// One merchant's lines (image, name, SKU, quantity) and its subtotal.
@Composable
private fun PreviewBlock(merchant: PreviewMerchant) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            merchant.list.forEach { item ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The SKU image is preferred over the product image, and when both are null
                    // AsyncImage receives null.
                    AsyncImage(item.sku?.image ?: item.product?.image, item.product?.name, Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
                    Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                        // Missing product or SKU data renders as empty text instead of failing.
                        Text(item.product?.name ?: "", maxLines = 2, fontSize = 14.sp)
                        Text(item.sku?.sku ?: "", color = Color.Gray, fontSize = 12.sp)
                    }
                    Text("×${item.quantity}", color = Color.Gray)
                }
            }
            Text("小计 ${money(merchant.payPrice)}", Modifier.align(Alignment.End), color = Color(0xFFE93323))
        }
    }
}

@Composable
private fun PaymentRow(option: PaymentOption, selected: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick)
        // PaymentOptionLabel returns something that is invoked with this row's scope, so the label
        // is laid out inside the row next to the radio.
        PaymentOptionLabel(option)(this)
    }
}
