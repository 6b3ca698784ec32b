/*
 * Renders the order center: a shopping/taxi switch, a search field, status tabs for shopping
 * orders, the matching order list, and dialogs for receipts and reviews. OrdersScreen keeps the
 * filter state locally (order type, status, committed keyword) and asks the view models to reload
 * whenever any of it or the login state changes, while the lists and dialogs redraw from the view
 * models' flows. ShoppingOrderCard and OrderProductRow draw one store order, OrderReceiptDialog
 * uses ReceiptInfoRows for invoice fields, and ReviewDialog uses RatingEditor to collect three
 * ratings. Each dialog is shown while its nullable state holds a value.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.OrderProduct
import com.torlarix.android.data.OrderReceipt
import com.torlarix.android.data.PaymentOption
import com.torlarix.android.data.StoreOrder
import com.torlarix.android.data.TaxiOrder

/**
 * Status filter tabs in display order, each pairing a status code with its label. null means no
 * filter, -2 switches the list to unpaid group orders, and the other codes are the same
 * StoreOrder.status values that statusText maps.
 */
private val orderTabs = listOf<Pair<Int?, String>>(
    null to "全部",
    -2 to "待付款",
    0 to "待发货",
    1 to "待收货",
    2 to "待评价",
    3 to "已完成"
)

@Composable
fun OrdersScreen(
    viewModel: UserViewModel,
    taxiViewModel: TaxiViewModel,
    initialStatus: Int?,
    isLoggedIn: Boolean,
    onLogin: () -> Unit,
    onBack: () -> Unit
) {
    var orderType by remember { mutableStateOf("shopping") }
    // remember keeps only the first initialStatus, so the LaunchedEffect below copies any later
    // value of initialStatus into status.
    var status by remember { mutableStateOf(initialStatus) }
    // keyword is the committed search term that drives loading; searchInput only tracks typing, so
    // a reload happens only when the search button is pressed.
    var keyword by remember { mutableStateOf("") }
    var searchInput by remember { mutableStateOf("") }
    // While this holds a product, ReviewDialog is shown for it.
    var reviewProduct by remember { mutableStateOf<OrderProduct?>(null) }
    val orders by viewModel.orders.collectAsState()
    val unpaidOrders by viewModel.unpaidOrders.collectAsState()
    val paymentOptions by viewModel.paymentOptions.collectAsState()
    val alipayOrderInfo by viewModel.alipayOrderInfo.collectAsState()
    val receipt by viewModel.receipt.collectAsState()
    val reviewSuccess by viewModel.reviewSuccess.collectAsState()
    val taxiOrders by taxiViewModel.orders.collectAsState()
    val error by viewModel.error.collectAsState()

    LaunchedEffect(initialStatus) { status = initialStatus }
    // Any change to these keys cancels the running load and starts a new one. Nothing loads while
    // logged out, and taxi loads ignore status.
    LaunchedEffect(orderType, status, keyword, isLoggedIn) {
        if (isLoggedIn) {
            if (orderType == "shopping") viewModel.loadOrders(status, keyword)
            else taxiViewModel.loadOrders(keyword)
        }
    }
    // Closes the review dialog and resets the flag. Without the reset the key would stay true, so
    // the next successful review would not rerun this effect.
    LaunchedEffect(reviewSuccess) {
        if (reviewSuccess) {
            reviewProduct = null
            viewModel.consumeReviewSuccess()
        }
    }
    AlipayPaymentEffect(alipayOrderInfo) { resultStatus ->
        // These result codes clear the status filter; any other code keeps the current one
        val newStatus = if (resultStatus in setOf("9000", "8000", "6004")) null else status
        // Switches back to shopping orders and stores the chosen filter before the view model is
        // told the payment result.
        orderType = "shopping"
        status = newStatus
        viewModel.consumeAlipayOrderInfo()
        viewModel.completeAlipayPayment(resultStatus, newStatus, keyword)
    }

    Column {
        AppTopBar("我的订单", onBack)
        OutlinedTextField(
            value = searchInput,
            onValueChange = { searchInput = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            placeholder = { Text(if (orderType == "shopping") "搜索订单号/商品" else "搜索出行单号") },
            leadingIcon = { Icon(Icons.Default.Search, null) },
            trailingIcon = { TextButton({ keyword = searchInput.trim() }) { Text("搜索") } },
            singleLine = true
        )
        TabRow(selectedTabIndex = if (orderType == "shopping") 0 else 1) {
            Tab(orderType == "shopping", { orderType = "shopping" }, text = { Text("商品订单") })
            Tab(orderType == "taxi", { orderType = "taxi" }, text = { Text("出行订单") })
        }
        if (orderType == "shopping") {
            // indexOfFirst returns -1 when status matches no tab, for example an initialStatus of
            // -1. coerceAtLeast(0) then puts the indicator on the first tab, although no Tab
            // reports itself selected.
            ScrollableTabRow(selectedTabIndex = orderTabs.indexOfFirst { it.first == status }.coerceAtLeast(0), edgePadding = 8.dp) {
                orderTabs.forEach { tab ->
                    Tab(selected = status == tab.first, onClick = { status = tab.first }, text = { Text(tab.second) })
                }
            }
        }
        ErrorView(error)
        LazyColumn {
            // Branches are checked in order: the login gate comes first, then taxi orders, then
            // the unpaid tab. Store orders are the fallback. When the list switches to taxi,
            // status is kept, so it applies again on return.
            when {
            !isLoggedIn -> item { EmptyView("订单中心需要单独登录", "立即登录", onLogin) }
            orderType == "taxi" -> {
                // The empty placeholder and items are both added; an empty list contributes no
                // rows, so only the placeholder appears.
                if (taxiOrders.isEmpty()) item { EmptyView("暂无出行订单") }
                // Lazy list keys must be unique, so the order ids in each list are expected to be
                // distinct.
                items(taxiOrders, key = { it.id }) { TaxiOrderCard(it, onAction = TaxiOrderActionHandler(taxiViewModel, it)) }
            }
            // The unpaid tab (-2) lists group orders instead of store orders
            status == -2 -> {
                if (unpaidOrders.isEmpty()) item { EmptyView("暂无待付款订单") }
                // Each unpaid entry is a group of orders. Cancel and pay act on the group's own
                // id, and one pay button is drawn per payment option.
                items(unpaidOrders, key = { it.id }) { order ->
                    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
                        Column(Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(order.orderSn, modifier = Modifier.weight(1f), fontSize = 13.sp)
                                Text("待付款", color = Color(0xFFE93323))
                            }
                            Text("共 ${order.orders.size} 笔订单，合计 ${money(order.payPrice)}", fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 8.dp))
                            Text("下单 ${order.createdAt ?: ""}", color = Color.Gray, modifier = Modifier.padding(top = 5.dp), maxLines = 1)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                TextButton({ viewModel.cancel(order.id) }) { Text("取消") }
                                paymentOptions.forEach { option ->
                                    TextButton({ viewModel.pay(order.id, option.type) }) { Text(option.label, maxLines = 1) }
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                if (orders.isEmpty()) item { EmptyView("暂无订单") }
                items(orders, key = { it.id }) { order ->
                    ShoppingOrderCard(
                        order,
                        paymentOptions,
                        onTake = { viewModel.take(order.id, status, keyword) },
                        onDelete = { viewModel.delete(order.id, status, keyword) },
                        onCancel = { viewModel.cancel(order.groupId) },
                        onPay = { viewModel.pay(order.groupId, it) },
                        onReceipt = { viewModel.loadReceipt(order.id) },
                        onReview = { reviewProduct = it }
                    )
                }
            }
            }
        }
    }
    // The receipt dialog stays open while receipt is non-null, and dismissing it writes null
    // straight into the view model's receipt value.
    receipt?.let { OrderReceiptDialog(it) { viewModel.receipt.value = null } }
    // Submitting does not close the dialog; it closes through the reviewSuccess effect or through
    // cancel.
    reviewProduct?.let { product ->
        ReviewDialog(product, { reviewProduct = null }) { comment, productRating, serviceRating, postageRating ->
            viewModel.review(product.id, comment, productRating, serviceRating, postageRating, status, keyword)
        }
    }
}

/**
 * One store order card. Which actions appear depends on order.paid and order.status, so a paid
 * order with status 1 shows the invoice and confirm-receipt buttons together.
 */
@Composable
internal fun ShoppingOrderCard(
    order: StoreOrder,
    paymentOptions: List<PaymentOption>,
    onTake: () -> Unit,
    onDelete: () -> Unit,
    onCancel: () -> Unit,
    onPay: (String) -> Unit,
    onReceipt: () -> Unit,
    onReview: (OrderProduct) -> Unit
) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(order.merchantName.ifBlank { "店铺" }, fontWeight = FontWeight.Bold)
                    Text(order.orderSn, color = Color.Gray, fontSize = 12.sp, modifier = Modifier.padding(top = 3.dp))
                }
                Text(statusText(order), color = Color(0xFFE93323))
            }
            order.products.forEach { product ->
                OrderProductRow(product)
            }
            Text("共 ${order.totalNum} 件，合计 ${money(order.payPrice)}", fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The overflow menu appears only for status 2 or 3. Delete is offered for both,
                // but review entries, one per product, appear only for status 2.
                if (order.status in listOf(2, 3)) {
                    // The menu's open state is remembered per card and is only created while the
                    // card shows the menu.
                    var menu by remember { mutableStateOf(false) }
                    Box {
                        IconButton({ menu = true }) { Icon(Icons.Default.MoreVert, "更多") }
                        DropdownMenu(menu, { menu = false }) {
                            DropdownMenuItem({ Text("删除订单") }, { onDelete(); menu = false })
                            if (order.status == 2) {
                                order.products.forEach { product ->
                                    DropdownMenuItem(
                                        { Text("评价 ${product.snapshot?.product?.name ?: "商品"}", maxLines = 1) },
                                        { onReview(product); menu = false }
                                    )
                                }
                            }
                        }
                    }
                }
                // Unpaid orders get cancel plus one pay button per payment option. The paid checks
                // below are separate, so a paid value other than 0 or 1 shows none of these
                // buttons.
                if (order.paid == 0) {
                    TextButton(onCancel) { Text("取消") }
                    paymentOptions.forEach { option -> TextButton({ onPay(option.type) }) { Text(option.label) } }
                }
                if (order.paid == 1) TextButton(onReceipt) { Text("发票") }
                if (order.paid == 1 && order.status == 1) Button(onTake) { Text("确认收货") }
            }
        }
    }
}

@Composable
internal fun OrderProductRow(product: OrderProduct) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The SKU image takes priority and the product image is the fallback; when both are null
        // the image has no model.
        AsyncImage(
            model = product.snapshot?.sku?.image ?: product.snapshot?.product?.image,
            contentDescription = product.snapshot?.product?.name,
            modifier = Modifier.size(76.dp).clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            // Without a snapshot name, the label falls back to the product id, for example "商品
            // 42".
            Text(product.snapshot?.product?.name ?: "商品 ${product.productId}", maxLines = 2, fontSize = 14.sp)
            // The SKU spec line is drawn only when the text exists and is not blank.
            product.snapshot?.sku?.sku?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.Gray, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp), maxLines = 2) }
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(money(product.price), fontWeight = FontWeight.Medium)
            Text("×${product.quantity}", color = Color.Gray, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

@Composable
private fun OrderReceiptDialog(receipt: OrderReceipt, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("关闭") } },
        title = { Text("发票信息") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // When no receipt record exists, only this notice is shown and none of the fields
                // below.
                if (!receipt.exists) {
                    Text("该订单暂未申请发票。\n当前仅查看 PHP 数据库中已有的发票记录。", color = Color.Gray)
                } else {
                    Text(receipt.statusText, fontWeight = FontWeight.Bold)
                    if (receipt.receiptSn.isNotBlank()) Text("发票单号：${receipt.receiptSn}", modifier = Modifier.padding(top = 8.dp))
                    receipt.receiptNo?.takeIf { it.isNotBlank() }?.let { Text("发票编号：$it", modifier = Modifier.padding(top = 8.dp)) }
                    Text("订单金额：${money(receipt.orderPrice)}", modifier = Modifier.padding(top = 8.dp))
                    // The invoiced amount appears only when it is above zero; the order amount is
                    // always shown.
                    if (receipt.receiptPrice > 0) Text("开票金额：${money(receipt.receiptPrice)}", modifier = Modifier.padding(top = 4.dp))
                    ReceiptInfoRows("发票信息", receipt.receiptInfo)
                    ReceiptInfoRows("收票信息", receipt.deliveryInfo)
                    receipt.merchantMark?.takeIf { it.isNotBlank() }?.let { Text("商家备注：$it", modifier = Modifier.padding(top = 8.dp)) }
                    receipt.createdAt?.let { Text("申请时间：$it", color = Color.Gray, modifier = Modifier.padding(top = 8.dp)) }
                }
            }
        }
    )
}

@Composable
private fun ReceiptInfoRows(title: String, info: Map<String, Any?>) {
    // An empty map draws nothing, not even the section title.
    if (info.isEmpty()) return
    // Display labels for known keys. tel and user_phone share one label, and any key not listed is
    // shown under its raw name.
    val names = mapOf(
        "receipt_type" to "发票类型",
        "receipt_title_type" to "抬头类型",
        "receipt_title" to "发票抬头",
        "duty_paragraph" to "税号",
        "bank_name" to "开户行",
        "bank_code" to "银行账号",
        "address" to "地址",
        "tel" to "联系电话",
        "email" to "邮箱",
        "user_name" to "收件人",
        "user_phone" to "联系电话",
        "user_address" to "收件地址"
    )
    Text(title, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 14.dp))
    info.entries.forEach { (k, v) ->
        val value = when {
            // Comparing the string form matches both the number 2 and the text "2". Any other
            // value, including null (which prints as "null"), falls through to the
            // ordinary-invoice or personal label.
            k == "receipt_type" && "$v" == "2" -> "增值税发票"
            k == "receipt_type" -> "普通发票"
            k == "receipt_title_type" && "$v" == "2" -> "企业"
            k == "receipt_title_type" -> "个人"
            else -> v?.toString().orEmpty()
        }
        // Entries whose resolved text is blank are skipped, so a null or empty value for an
        // unmapped key prints no row.
        if (value.isNotBlank()) Text("${names[k] ?: k}：$value", modifier = Modifier.padding(top = 5.dp))
    }
}

@Composable
private fun ReviewDialog(
    product: OrderProduct,
    onDismiss: () -> Unit,
    onSubmit: (String, Int, Int, Int) -> Unit
) {
    // All three ratings start at 5 and are only changed through RatingEditor, so each submitted
    // rating is between 1 and 5.
    var comment by remember { mutableStateOf("") }
    var productRating by remember { mutableIntStateOf(5) }
    var serviceRating by remember { mutableIntStateOf(5) }
    var postageRating by remember { mutableIntStateOf(5) }
    // Submit stays disabled while the comment is blank, and the trimmed comment is what gets sent.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSubmit(comment.trim(), productRating, serviceRating, postageRating) },
                enabled = comment.isNotBlank()
            ) { Text("提交") }
        },
        dismissButton = { TextButton(onDismiss) { Text("取消") } },
        title = { Text("评价商品") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(product.snapshot?.product?.name ?: "商品 ${product.productId}", maxLines = 2)
                RatingEditor("商品评分", productRating) { productRating = it }
                RatingEditor("服务评分", serviceRating) { serviceRating = it }
                RatingEditor("物流评分", postageRating) { postageRating = it }
                // An edit that would make the comment longer than 128 characters is rejected
                // whole, so a paste that overflows is dropped rather than cut short.
                OutlinedTextField(
                    value = comment,
                    onValueChange = { if (it.length <= 128) comment = it },
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    placeholder = { Text("分享真实使用体验") },
                    minLines = 3
                )
            }
        }
    )
}

@Composable
private fun RatingEditor(label: String, value: Int, onChange: (Int) -> Unit) {
    // Five buttons set the rating to their own score, and stars up to the current value are
    // filled. For example, value 3 shows ★★★☆☆. No button sets 0.
    Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.padding(end = 8.dp), fontSize = 13.sp)
        (1..5).forEach { score ->
            TextButton({ onChange(score) }, modifier = Modifier.size(40.dp, 48.dp)) {
                Text(if (score <= value) "★" else "☆", color = Color(0xFFFF8A3D), fontSize = 22.sp)
            }
        }
    }
}

/**
 * paid is checked before status, so an unpaid order reads 待付款 whatever its status. For example,
 * paid 0 with status 1 gives 待付款. Status -1 reads as refunded, and any code not listed falls to
 * the processing label.
 */
private fun statusText(order: StoreOrder) = when {
    order.paid == 0 -> "待付款"
    order.status == 0 -> "待发货"
    order.status == 1 -> "待收货"
    order.status == 2 -> "待评价"
    order.status == 3 -> "已完成"
    order.status == -1 -> "已退款"
    else -> "订单处理中"
}
