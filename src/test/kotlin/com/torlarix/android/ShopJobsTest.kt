/*
 * Drives the shopping screens through MainActivity against the backend that AppJobTest starts:
 * home, coupons, daily sign-in, categories, product detail, cart and checkout. Tests add addresses
 * and cart lines through the data layer with api before launching. They then check what the screen
 * shows and, through api again, what the server kept. List order is checked by position on screen
 * with waitInOrder, which compares node bounds, so the tall class-wide screen keeps every item
 * composed. One test restarts the server on a seed without its diy section and points the app at
 * it through shared preferences.
 */
package com.torlarix.android

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.torlarix.android.data.AddressRequest
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.CartAddRequest
import com.torlarix.android.data.OrderRequest
import com.torlarix.backend.BackendServer
import com.torlarix.backend.Json
import com.torlarix.backend.obj
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 11, jobs 1–8: home, coupons, sign-in, categories, product, buy now, cart, checkout. A tall screen keeps the home grid composed. */
@Config(qualifiers = "w411dp-h4000dp")
class ShopJobsTest : AppJobTest() {
  private val phone = "13800000002" // seed: balance 500, 120 points

  /**
   * Blocks the test thread on a fresh AppContainer; the calls act as the user that signIn last
   * chose.
   */
  private fun <T> api(block: suspend AppContainer.() -> T): T = runBlocking { AppContainer(context).block() }
  /**
   * Phone, province, city and district are fixed; the name also fills in the detail line. default
   * is 1 for a default address and 0 otherwise, and the saved address is returned so its id can go
   * into an order.
   */
  private fun addAddress(name: String, default: Int = 0) = api { repository.request { api.saveAddress(AddressRequest(null, name, "13900001111", province = "上海市", city = "上海市", district = "徐汇区", detail = "漕溪北路 $name 号", default = default)) } }
  /**
   * unique is the SKU key, the product id and a SKU index joined by a dash; now sets the immediate
   * flag; the call returns the new cart line's id.
   */
  private fun addCart(productId: Long, unique: String, num: Int, now: Boolean = false) = api { repository.request { api.addCart(CartAddRequest(productId, unique, num, immediate = now)) }.cartId }
  private fun nodes(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes()
  /**
   * The index counts matches in tree order.
   */
  private fun clickNth(text: String, index: Int) { waitForText(text); rule.onAllNodesWithText(text, useUnmergedTree = true)[index].performClick(); rule.waitForIdle() }
  private fun waitGone(text: String) = rule.waitUntil(15_000) { nodes(text).isEmpty() }

  /** Waits until the texts show top to bottom, left to right, in this order. */
  private fun waitInOrder(vararg names: String) = rule.waitUntil(15_000) {
    // If any name is not on screen yet, the whole check returns false and the wait tries again.
    val spots = names.map { nodes(it).firstOrNull()?.boundsInRoot ?: return@waitUntil false }
    // Example: tops of 100 and 300 are two rows in the right order, while tops of 100 and 110
    // count as one row, so their left edges decide.
    spots.zipWithNext().all { (a, b) -> a.top < b.top - 20 || (a.top < b.top + 20 && a.left < b.left) } // rows differ by far more than 20 px
  }

  @Test fun homeDrawsTheDiyPageAndItsGoodListResorts() {
    signIn(phone)
    // A granted permission and a fresh GPS fix at latitude 39.9 and longitude 116.4 give the home
    // page a location for its 距离 sort.
    shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(context.getSystemService(LocationManager::class.java)).apply {
      setLocationEnabled(true); setProviderEnabled(LocationManager.GPS_PROVIDER, true)
      setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9; longitude = 116.4; time = System.currentTimeMillis() })
    }
    launch()
    // One text from each section of the configured page.
    listOf("耳机", "分类", "商家入驻", "打车出行", "立即签到", "全场满 100 减 10", "精选好物", "社区精选", "开箱一副降噪耳机", "正品保障").forEach { waitForText(it) }
    // The configured default is 销量 (tabVal 1 of 综合/销量/价格, shifted by the inserted 距离), descending.
    waitInOrder("65W 快充充电器", "降噪蓝牙耳机", "便携蓝牙音箱", "赣南脐橙 5 斤装", "阳光玫瑰青提")
    // Price sorting starts descending: ¥299.00 earphones, ¥159.00 speaker and ¥89.00 charger, then
    // the two fruit products.
    click("价格")
    waitInOrder("降噪蓝牙耳机", "便携蓝牙音箱", "65W 快充充电器", "阳光玫瑰青提", "赣南脐橙 5 斤装")
    // The direction button flips to ascending, which reverses the whole list.
    click("降序")
    waitForText("升序")
    waitInOrder("赣南脐橙 5 斤装", "阳光玫瑰青提", "65W 快充充电器", "便携蓝牙音箱", "降噪蓝牙耳机")
    // 距离: the device is in Beijing, so the Beijing fruit shop's products come first.
    click("距离")
    waitInOrder("赣南脐橙 5 斤装", "阳光玫瑰青提", "降噪蓝牙耳机", "便携蓝牙音箱", "65W 快充充电器")
    // 综合 brings back an order that differs from every sort before it.
    click("综合")
    waitInOrder("降噪蓝牙耳机", "便携蓝牙音箱", "65W 快充充电器", "赣南脐橙 5 斤装", "阳光玫瑰青提")
  }

  @Test fun homeWithoutADiyPageShowsTheFallbackLayout() {
    // The running server is stopped, and the server field is reassigned below so that the rest of
    // the test reaches the new instance.
    server.stop()
    // Parses the default seed, removes its diy entry and writes the result to a temp file that is
    // deleted when the JVM exits.
    val seed = Json.parse(BackendServer.defaultSeed().readText()).obj().apply { remove("diy") }
    val file = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(Json.write(seed)) }
    server = BackendServer.start(0, file)
    // commit writes synchronously, so the new base URL is stored before launch reads it.
    context.getSharedPreferences("app_services", Context.MODE_PRIVATE).edit().putString("api_base_url", server.baseUrl).commit()
    signIn(phone)
    launch()
    listOf("搜索商品 / 商品分类", "推荐店铺", "数码优选旗舰店", "山野鲜果铺", "65W 快充充电器", "阳光玫瑰青提").forEach { waitForText(it) }
    // Without a diy page, none of its sections are drawn.
    assertTrue(nodes("精选好物").isEmpty())
  }

  @Test fun claimingACouponShowsItTaken() {
    signIn(phone)
    launch()
    waitForText("数码满 300 减 30")
    // At first two coupons can be claimed.
    rule.waitUntil(15_000) { nodes("领取").size == 2 }
    // Claims the second coupon.
    clickNth("领取", 1)
    rule.waitUntil(15_000) { nodes("已领取").size == 1 && nodes("领取").size == 1 }
    // Taken on the server too, and claiming it again is refused with the server's message.
    assertEquals(listOf(true, false), api { repository.request { api.diyCoupons() }.list }.map { it.isAvailable })
    // Clicking the claimed coupon calls the server again, and it refuses.
    click("已领取")
    waitForText("您已领取过该优惠券")
  }

  @Test fun dailySignInShowsTheStreakAndAddsThePoints() {
    signIn(phone)
    launch()
    // Today's sign-in is worth 5 points, and the streak starts at zero.
    waitForText("签到立即获取 +5")
    waitForText("连续签到 0 天")
    click("立即签到")
    waitForText("已签到")
    waitForText("连续签到 1 天")
    click("我的")
    // The seed's 120 points plus 5 gives 125.
    waitForText("积分 125")
  }

  @Test fun categoriesAndKeywordSearchListTheMatchingProducts() {
    signIn(phone)
    launch()
    click("耳机") // the search header's hint
    waitForText("商品分类")
    waitForText("阳光玫瑰青提")
    waitForText("65W 快充充电器")
    // The 生鲜 category hides the digital products.
    click("生鲜")
    waitGone("65W 快充充电器")
    waitForText("赣南脐橙 5 斤装")
    // Within 生鲜 the keyword 耳机 matches nothing.
    rule.onNode(hasSetTextAction()).performTextInput("耳机")
    click("搜索")
    waitForText("暂无商品")
    // 全部 keeps the keyword and drops the category, so only the earphones match.
    click("全部")
    waitForText("降噪蓝牙耳机")
    waitGone("暂无商品")
    assertTrue(nodes("便携蓝牙音箱").isEmpty() && nodes("阳光玫瑰青提").isEmpty())
  }

  @Test fun productDetailAddsTheChosenSkuAndQuantityToTheCart() {
    signIn(phone)
    launch()
    click("降噪蓝牙耳机")
    waitForText("商品详情")
    waitForText("商品参数")
    click("珍珠白")
    // Two presses raise the quantity from 1 to 3.
    click("+")
    click("+")
    rule.waitUntil(15_000) { nodes("3").isNotEmpty() }
    click("加入购物车")
    // The cart button's label carries the cart's item count.
    waitForText("购物车 3")
    click("购物车 3")
    waitForText("珍珠白")
    waitForText("¥309.00")
  }

  @Test fun buyNowOpensCheckoutWithThatItem() {
    signIn(phone)
    addAddress("张三", 1)
    launch()
    click("便携蓝牙音箱")
    click("立即购买")
    waitForText("收货地址")
    waitForText("×1")
    waitForText("合计 ¥159.00")
    // Buying at once leaves the regular cart count at 0.
    assertEquals(0, api { repository.request { api.cartCount() } })
  }

  @Test fun cartChangesQuantitiesDeletesClearsInvalidItemsAndChecksOut() {
    signIn(phone)
    addAddress("张三", 1)
    // Lines for products 1, 2 and 4, each with quantity 1; 4-1 is the SKU that the other user then
    // buys out.
    addCart(1, "1-0", 1); addCart(2, "2-0", 1); addCart(4, "4-1", 1)
    // Another user buys the last 40 of 10 斤, so that cart line becomes invalid.
    signIn("13800000001")
    val address = addAddress("王五", 1).id
    val cartId = addCart(4, "4-1", 40, now = true)
    // The order is created with Alipay and never paid, yet it is enough to turn the first user's
    // 4-1 line invalid.
    api { val key = repository.request { api.previewOrder(OrderRequest(listOf(cartId), address)) }.key; repository.request { api.createOrder(OrderRequest(listOf(cartId), address, key, "alipay")) } }
    signIn(phone)
    launch()
    click("我的")
    click("购物车")
    waitForText("失效商品 1 件")
    // Raises the first line to quantity 2.
    clickNth("+", 0)
    rule.waitUntil(15_000) { nodes("2").isNotEmpty() }
    // The second toggle selects the line that the delete then removes, the speaker's line.
    rule.onAllNodes(isToggleable(), useUnmergedTree = true)[1].performClick()
    click("删除")
    waitGone("便携蓝牙音箱")
    // Clearing invalid lines removes the line that was bought out.
    click("清空失效")
    waitGone("失效商品 1 件")
    click("全选(0)")
    // 2 × ¥299.00 = ¥598.00 for the earphones, the only line left.
    waitForText("¥598.00")
    click("结算")
    waitForText("合计 ¥598.00")
  }

  @Test fun checkoutByBalanceCreatesThePaidOrderAtTheChosenAddress() {
    signIn(phone)
    addAddress("张三", 1); addAddress("李四")
    addCart(2, "2-0", 1)
    // The activity is kept so that back can be pressed through its dispatcher later.
    val activity = launch() as ComponentActivity
    click("我的")
    click("购物车")
    click("全选(0)")
    click("结算")
    waitForText("合计 ¥159.00")
    waitForText("余额支付")
    // Choosing the second address makes the preview reload for it.
    click("李四  13900001111")
    settle() // the preview reloads for the chosen address
    // Two nodes carry the submit text, and the test clicks the second.
    clickNth("提交订单", 1)
    waitForText("我的订单")
    waitForText("便携蓝牙音箱")
    val orders = api { repository.request { api.orders(null) }.list }
    // The single order carries the chosen address's name and is marked paid.
    assertEquals(listOf("李四" to 1), orders.map { it.realName to it.paid })
    // Back from the orders page skips the checkout: to the cart, then home.
    repeat(2) { activity.onBackPressedDispatcher.onBackPressed(); rule.waitForIdle() }
    click("我的")
    // 500 − 159 = 341.
    waitForText("余额 ¥341.00")
  }

  @Test fun checkoutByAlipayRunsPayTaskAndLeavesTheOrderUnpaid() {
    signIn(phone)
    addAddress("张三", 1)
    addCart(2, "2-0", 1)
    val activity = launch()
    click("我的")
    click("购物车")
    click("全选(0)")
    click("结算")
    waitForText("合计 ¥159.00")
    click("支付宝支付")
    // Back from the address page, the checkout reloads and keeps the chosen method.
    click("管理"); waitForText("地址管理")
    // Presses back on the main thread once Compose is idle, leaving the address page.
    rule.runOnIdle { (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
    waitForText("合计 ¥159.00"); settle()
    clickNth("提交订单", 1)
    waitForText("我的订单")
    // Waits up to 60 s, idling the main looper on each check, until the payment task has shown a
    // toast.
    rule.waitUntil(60_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() != null }
    assertTrue(ShadowToast.getTextOfLatestToast() != "支付成功")
    val unpaid = api { repository.request { api.unpaidOrders() }.list }
    assertEquals(listOf(0), unpaid.map { it.paid })
    // The order stays unpaid, and the balance stays at the seeded 500.
    assertEquals(500.0, api { repository.request { api.user() } }.balance, 0.001)
  }

  @Test fun checkoutWithoutAnAddressCannotSubmitAndOffersTheAddressPage() {
    signIn(phone)
    addCart(2, "2-0", 1)
    launch()
    click("便携蓝牙音箱")
    click("立即购买")
    waitForText("暂无收货地址")
    // The submit button cannot be used without an address.
    rule.onAllNodesWithText("提交订单")[1].assertIsNotEnabled()
    click("去地址管理")
    waitForText("地址管理")
  }

  @Test fun refusalsShowTheServersMessage() {
    // Too little balance: nothing is created. More than the stock in the cart: refused.
    signIn("13800000001")
    addAddress("王五", 1)
    // Twenty of SKU 1-1; the ¥6180.00 total below gives ¥309.00 each.
    addCart(1, "1-1", 20)
    launch()
    click("我的")
    click("购物车")
    // One more would pass the stock, so the server refuses with its message.
    click("+")
    waitForText("库存不足")
    click("全选(0)")
    click("结算")
    // 20 × ¥309.00 = ¥6180.00, well above this user's zero balance.
    waitForText("合计 ¥6180.00")
    clickNth("提交订单", 1)
    waitForText("余额不足，请选择其他支付方式")
    // The refused payment left no order behind.
    assertTrue(api { repository.request { api.unpaidOrders() }.list }.isEmpty())
  }

  @Test fun anEndedSessionSendsAddToCartToLogin() {
    signIn(phone)
    launch()
    click("降噪蓝牙耳机")
    waitForText("加入购物车")
    // Ends the session on the server while the product page stays open, so the next add-to-cart is
    // rejected and the app goes to login.
    api { repository.requestMessage { api.logout() } }
    click("加入购物车")
    waitForText("验证码登录")
  }
}
