/*
 * Compose UI for a taxi feature: a tabbed screen that switches between a passenger page and a
 * driver page, and a shared order card. All data comes from TaxiViewModel state flows read with
 * collectAsState, so the UI recomposes whenever the model emits. User input goes back to the model
 * as calls: online() takes the switch's Boolean, and action() takes an order id with a verb
 * string. The integer order status drives the card's label, colour, shown price and which action
 * button appears.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlarix.android.ui.theme.BrandRed

import com.torlarix.android.data.TaxiDriver
import com.torlarix.android.data.TaxiOrder

@Composable
fun TaxiScreen(viewModel: TaxiViewModel, onBack: () -> Unit) {
    // Selected tab index. Only the two Tab clicks set it, to 0 or 1; 0 shows the passenger page
    // and any other value shows the driver page.
    var tab by remember { mutableIntStateOf(0) }
    val error by viewModel.error.collectAsState()
    // Keyed on Unit, so load() runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }
    Column(Modifier.fillMaxSize()) {
        AppTopBar("打车出行", onBack)
        TabRow(selectedTabIndex = tab) {
            Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("乘客") })
            Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("司机") })
        }
        // Placed above the tab content, so the same error shows on both tabs.
        ErrorView(error)
        if (tab == 0) PassengerPage(viewModel) else TaxiDriverPage(viewModel)
    }
}

@Composable private fun PassengerPage(model: TaxiViewModel) {
    TaxiPassengerPage(model)
}

@Composable fun TaxiDriverPage(viewModel: TaxiViewModel) {
    val driver by viewModel.driver.collectAsState()
    val orders by viewModel.driverOrders.collectAsState()
    // These form fields are remembered at page level, outside the lazy item, so typed text is kept
    // while the item is recomposed or scrolled away.
    val name = remember { mutableStateOf("") }
    val car = remember { mutableStateOf("") }
    val plate = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    LazyColumn(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Any driver status other than 1, not just "unregistered", shows the registration form
        // instead of the order list; TaxiDriverItem tells "pending" and "rejected" (with the reason) apart.
        if (driver.status != 1) item {
            // Passes the live driver State rather than the unwrapped value, and the field states
            // in the order name, phone, car, plate. The result is invoked with the item scope.
            TaxiDriverItem(viewModel, viewModel.driver.collectAsState(), name, phone, car, plate)(this)
        } else {
            item { DriverHeader(viewModel, driver) }
            item { Text("司机接单", fontWeight = FontWeight.Bold) }
            // With no orders, this placeholder is the only row after the heading, because
            // items(orders) adds nothing.
            if (orders.isEmpty()) item { Text("暂无新订单", color = Color.Gray) }
            items(orders) { order -> DriverOrderRow(order, viewModel) }
        }
    }
}

// The driver's name and car, with the switch that takes the driver online or offline.
@Composable private fun DriverHeader(viewModel: TaxiViewModel, driver: TaxiDriver) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(driver.realName, fontWeight = FontWeight.Bold)
            Text("${driver.carModel} · ${driver.plateNumber}", color = Color.Gray, fontSize = 12.sp)
        }
        // online == 1 means taking orders. Every other value shows as offline and leaves the
        // switch unchecked.
        Text(if (driver.online == 1) "接单中" else "已下线", color = Color.Gray)
        // The switch passes its new checked value straight to the model. It flips visually only
        // after driver.online changes.
        Switch(driver.online == 1, { viewModel.online(it) })
    }
}

@Composable private fun DriverOrderRow(order: TaxiOrder, viewModel: TaxiViewModel) {
    // With driverView set, the card shows the driver's next-step button, and the chosen verb is
    // sent with this order's id.
    TaxiOrderCard(order, driverView = true) { viewModel.action(order.id, it) }
}

// The driver page's list: the registration card until the driver is approved, then the header and the orders.
internal fun buildTaxiDriverList(driver: State<TaxiDriver>, model: TaxiViewModel, name: MutableState<String>, phone: MutableState<String>, carModel: MutableState<String>, plate: MutableState<String>, orders: State<List<TaxiOrder>>, scope: LazyListScope) {
    // Unlike TaxiDriverPage, this adds no orders heading and no empty-list placeholder. It also
    // reads each State's value once while the list is built.
    if (driver.value.status != 1) scope.item { TaxiDriverItem(model, driver, name, phone, carModel, plate)(this) }
    else {
        scope.item { DriverHeader(model, driver.value) }
        scope.items(orders.value) { DriverOrderRow(it, model) }
    }
}

@Composable fun TaxiOrderCard(order: TaxiOrder, driverView: Boolean = false, onAction: (String) -> Unit) {
    Card(shape = RoundedCornerShape(14.dp)) { Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
        // Status 4 (finished) shows finalPrice in green. Any other status, for example 3, shows
        // estimatedPrice in BrandRed.
        Row(verticalAlignment = Alignment.CenterVertically) { Text(taxiStatus(order.status), color = if (order.status == 4) Color(0xFF16864B) else BrandRed, fontWeight = FontWeight.Bold); Spacer(Modifier.weight(1f)); Text(money(if (order.status == 4) order.finalPrice else order.estimatedPrice), fontWeight = FontWeight.Bold) }
        Text("${order.origin} → ${order.destination}", fontWeight = FontWeight.Medium)
        Text("${order.distanceKm} 公里 · ${order.orderSn}", color = Color.Gray, fontSize = 12.sp)
        // The driver line appears only once a driver is assigned (uid > 0). A null name falls back
        // to the accepted label, and a null car or plate falls back to an empty string.
        if (order.driverUid > 0) Text("司机：${order.driverName ?: "已接单"} · ${order.carModel ?: ""} · ${order.plateNumber ?: ""}", color = Color.Gray, fontSize = 12.sp)
        if (driverView) {
            // Each driver button moves the order one step: 0 accept, 1 arrive, 2 start, 3 finish.
            // Status -1 or 4 shows no button.
            when (order.status) {
                0 -> Button({ onAction("accept") }, Modifier.fillMaxWidth()) { Text("接单") }
                1 -> Button({ onAction("arrive") }, Modifier.fillMaxWidth()) { Text("已到达") }
                2 -> Button({ onAction("start") }, Modifier.fillMaxWidth()) { Text("开始行程") }
                3 -> Button({ onAction("finish") }, Modifier.fillMaxWidth()) { Text("完成订单") }
            }
        } else if (order.status in 0..2) OutlinedButton({ onAction("cancel") }, Modifier.fillMaxWidth()) { Text("取消订单") }
        else if (order.status == 4 && order.payStatus == 0) Button({ onAction("pay") }, Modifier.fillMaxWidth()) { PayButtonLabel(order) }
        else if (order.status == 4) Text("已完成支付", color = Color(0xFF16864B))
    } }
}

@Composable private fun PayButtonLabel(order: TaxiOrder) {
    // The amount is finalPrice, the same figure the card header shows for a finished order.
    Text("余额支付 ${money(order.finalPrice)}")
}

/**
 * Uses the same status codes as TaxiOrderCard's branches. Any code outside -1..4 gets the
 * unknown-status label.
 */
private fun taxiStatus(status: Int) = when (status) {
    -1 -> "已取消"; 0 -> "等待司机接单"; 1 -> "司机已接单"; 2 -> "司机已到达"; 3 -> "行程中"; 4 -> "已完成"; else -> "未知状态"
}
