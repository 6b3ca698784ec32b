/*
 * Draws the merchant side of the app in Compose. It shows a login form until the merchant view
 * model holds a token, then a five-tab scaffold with a bottom bar. Each tab change triggers that
 * tab's data load and, for most tabs, a refresh of the chat model's badge. The overview, product,
 * order and account pages each read StateFlows from the shared MerchantViewModel, so they redraw
 * whenever a load replaces those values.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.MerchantOverview
import com.torlarix.android.data.Product
import com.torlarix.android.data.StoreOrder
import com.torlarix.android.ui.theme.TorlarixTheme

@Composable
fun MerchantApp(container: AppContainer) {
    TorlarixTheme {
        // viewModel() returns the instance already held by the current ViewModelStoreOwner, so
        // each factory runs only on first creation and the same models survive recomposition.
        val viewModel = viewModel<MerchantViewModel>(factory = viewModelFactory { initializer { MerchantViewModel(container) } })
        val chatViewModel = viewModel<ChatViewModel>(factory = viewModelFactory { initializer { ChatViewModel(container) } })
        // collectAsState() without an initial value needs StateFlows, so these reads start from
        // the flows' current values.
        val token by viewModel.token.collectAsState()
        val error by viewModel.error.collectAsState()
        val loading by viewModel.loading.collectAsState()
        if (token == null) {
            MerchantLogin(viewModel, loading, error)
            // The tab state is remembered only after this return, so it is created fresh each time
            // the logged-in branch enters composition, and a new login starts on tab 0.
            return@TorlarixTheme
        }
        var tab by remember { mutableIntStateOf(0) }
        // Titles, icons and the indices used in the LaunchedEffect and in MerchantAppContent must
        // stay in the same order, because every lookup is by position.
        val tabs = listOf("概览", "商品", "订单", "客服", "我的")
        val tabIcons = listOf(Icons.Default.Dashboard, Icons.Default.Inventory, Icons.Default.Receipt, Icons.Default.Chat, Icons.Default.Person)
        // Keyed on tab, the effect runs once after login for tab 0 and again on every tab switch,
        // cancelling any run still active. Switching from tab 2 to tab 4 calls loadOverview and
        // then dockBadgeRefresh. Tab 0 never refreshes the badge, and tab 3 starts the chat in the
        // merchant role instead.
        LaunchedEffect(tab) {
            when (tab) {
                0 -> viewModel.loadOverview()
                1 -> viewModel.loadProducts().also { chatViewModel.dockBadgeRefresh() }
                2 -> viewModel.loadOrders().also { chatViewModel.dockBadgeRefresh() }
                3 -> { viewModel.loadOverview(); chatViewModel.start(ChatRole.MERCHANT) }
                4 -> viewModel.loadOverview().also { chatViewModel.dockBadgeRefresh() }
            }
        }
        Scaffold(bottomBar = {
            MerchantAppBottomBar(tabs, tab, tabIcons) { idx -> tab = idx }
        }) { padding ->
            MerchantAppContent(tabs, viewModel, chatViewModel, tab, error, padding)
        }
    }
}

@Composable
private fun MerchantLogin(
    model: MerchantViewModel,
    loading: Boolean,
    error: String?,
) {
    var account by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    Column(
        Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text("挑手商户", Modifier.padding(top = 70.dp), fontWeight = FontWeight.Bold)
        Text("使用 PHP 商户后台的管理员账号登录")
        OutlinedTextField(account, { account = it }, label = { Text("商户编号/手机号") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            password,
            // Keep only printable ASCII characters
            { password = it.filter { c -> c >= ' ' && c < '\u007f' } },
            label = { Text("密码") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done, autoCorrect = false),
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        ErrorView(error)
        // Whitespace-only input counts as blank, and the button stays disabled while a login is in
        // flight, which blocks a second submit.
        val canLogin = account.isNotBlank() && password.isNotBlank() && !loading
        // Only the account is trimmed. The password is sent as typed after the ASCII filter.
        Button({ model.login(account.trim(), password) }, Modifier.fillMaxWidth(), enabled = canLogin) { Text(if (loading) "登录中..." else "登录商户端") }
    }
}

@Composable
private fun MerchantOverviewPage(model: MerchantViewModel) {
    val overview by model.overview.collectAsState()
    LazyColumn(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            MerchantOverviewHeader(overview)
        }
        // A null overview, before the first load or after a failed one, shows every count as 0.
        val stats = listOf(
            "商品总数" to (overview?.productCount ?: 0L),
            "订单总数" to (overview?.orderCount ?: 0L),
            "待发货" to (overview?.pendingShipment ?: 0L)
        )
        // chunked(2) splits the three stats into [products, orders] and [pending]. The last row
        // holds one card, which takes the full width.
        items(stats.chunked(2)) { row ->
            MerchantOverviewRow(row)
        }
        item { MerchantOverviewFooter(overview) }
    }
}

@Composable
private fun MerchantProductsPage(model: MerchantViewModel) {
    val products by model.products.collectAsState()
    LazyColumn {
        // The placeholder is an extra item; items() on an empty list adds nothing, so the two
        // never show together.
        if (products.isEmpty()) {
            item {
                EmptyView("暂无商品")
            }
        }
        items(products) { product ->
            MerchantProductRow(product)
        }
    }
}

@Composable
private fun MerchantOrdersPage(model: MerchantViewModel) {
    val orders by model.orders.collectAsState()
    LazyColumn {
        if (orders.isEmpty()) {
            item {
                EmptyView("暂无订单")
            }
        }
        items(orders) { order ->
            MerchantOrderRow(order)
        }
    }
}

@Composable
private fun MerchantAccountPage(model: MerchantViewModel) {
    val overview by model.overview.collectAsState()
    Column(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(18.dp)) {
                Text(overview?.merchant?.name ?: "商户店铺", fontWeight = FontWeight.Bold)
                // A blank realName falls back to the account. A null realName makes the whole
                // chain null, so the line shows an empty name rather than the account.
                Text("管理员：${overview?.admin?.realName?.ifBlank { overview?.admin?.account ?: "" } ?: ""}")
                Text("账号：${overview?.admin?.account ?: ""}", color = Color.Gray)
                Text("店铺电话：${overview?.merchant?.phone ?: "未设置"}", color = Color.Gray)
            }
        }
        // Logging out is expected to clear the token, which sends MerchantApp back to the login
        // form.
        OutlinedButton({ model.logout() }, Modifier.fillMaxWidth()) { Text("退出登录") }
    }
}

@Composable
private fun MerchantAppBottomBar(tabs: List<String>, tab: Int, icons: List<ImageVector>, onSelect: (Int) -> Unit) {
    NavigationBar {
        // icons is indexed by the tab's position, so it must have at least as many entries as
        // tabs.
        tabs.forEachIndexed { index, title ->
            NavigationBarItem(tab == index, { onSelect(index) }, { Icon(icons[index], title) }, label = { Text(title) })
        }
    }
}

// The page of the chosen tab under its title; the chat page brings its own title bar.
@Composable
private fun MerchantAppContent(tabs: List<String>, model: MerchantViewModel, chatModel: ChatViewModel, tab: Int, error: String?, padding: PaddingValues) {
    Column(Modifier.padding(padding)) {
        // tabs[tab] requires tab to be within 0..4. The else branch below draws the account page
        // for tab 4.
        if (tab != 3) AppTopBar(tabs[tab])
        ErrorView(error)
        when (tab) {
            0 -> MerchantOverviewPage(model)
            1 -> MerchantProductsPage(model)
            2 -> MerchantOrdersPage(model)
            // The merchant is already past the login gate here, so the chat's login callback does
            // nothing.
            3 -> ChatScreen(chatModel, isLoggedIn = true, onLogin = {})
            else -> MerchantAccountPage(model)
        }
    }
}

@Composable
private fun MerchantOverviewHeader(overview: MerchantOverview?) {
    Text(overview?.merchant?.name ?: "商户店铺", fontSize = 20.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun MerchantOverviewRow(row: List<Pair<String, Long>>) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        row.forEach { (label, count) ->
            Card(Modifier.weight(1f)) {
                Column(Modifier.padding(16.dp)) {
                    Text("$count", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(label, color = Color.Gray)
                }
            }
        }
    }
}

@Composable
private fun MerchantOverviewFooter(overview: MerchantOverview?) {
    // Falls back to 0.0 when no overview has loaded, so the footer always shows a formatted
    // amount.
    Text("已支付销售额：${money(overview?.paidSales ?: 0.0)}", color = Color.Gray)
}

@Composable
private fun MerchantProductRow(product: Product) {
    Row(Modifier.fillMaxWidth().padding(16.dp, 10.dp)) {
        Column(Modifier.weight(1f)) {
            Text(product.name, maxLines = 2)
            Text("库存 ${product.stock} · 销量 ${product.sales}", color = Color.Gray, fontSize = 12.sp)
        }
        Column {
            Text(money(product.price), fontWeight = FontWeight.Bold)
            // Only the value 1 counts as listed; any other value shows the product as delisted.
            Text(if (product.isShow == 1) "已上架" else "已下架", color = Color.Gray, fontSize = 12.sp)
        }
    }
}

@Composable
private fun MerchantOrderRow(order: StoreOrder) {
    Column(Modifier.fillMaxWidth().padding(16.dp, 10.dp)) {
        Row {
            Text(order.orderSn, Modifier.weight(1f), fontSize = 13.sp)
            Text(money(order.payPrice), fontWeight = FontWeight.Bold)
        }
        Text("${order.realName} ${order.userPhone} · 共 ${order.totalNum} 件", color = Color.Gray, fontSize = 12.sp)
        // A missing creation time shows as an empty line rather than the text "null".
        Text(order.createdAt.orEmpty(), color = Color.Gray, fontSize = 12.sp)
    }
}
