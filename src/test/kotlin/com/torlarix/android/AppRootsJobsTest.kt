/*
 * Drives the taxi passenger and driver flows in the consumer app, and the driver, merchant and
 * creator app roots launched by name, under Robolectric against the backend. Other parties sign in
 * through their own AppContainer and act through direct API calls via call, while the user under
 * test works through the screen. A tap made while a view model loads is dropped, so until,
 * tapUntil and drive repeat a tap until the expected next text shows. Location, permissions and
 * started activities are faked with Robolectric shadows.
 */
package com.torlarix.android

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import coil.imageLoader
import com.torlarix.android.data.AddressRequest
import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.CartAddRequest
import com.torlarix.android.data.ChatSendRequest
import com.torlarix.android.data.OrderRequest
import com.torlarix.android.data.SmsLoginRequest
import com.torlarix.android.data.SmsSendRequest
import com.torlarix.android.data.TaxiOrder
import com.torlarix.backend.obj
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/** Issue 14: taxi passenger and driver, and the driver, merchant and creator app roots. */
// A tall screen keeps the lists in view; the width stays at the default (a wider one freezes dialogs with
// text fields under Robolectric, robolectric/robolectric#8460).
@Config(qualifiers = "h1600dp")
class AppRootsJobsTest : AppJobTest() {
  /**
   * The trip used to create passenger orders directly through the API, with coordinates sent as
   * strings.
   */
  private val trip = mapOf("origin" to "人民广场", "destination" to "陆家嘴", "origin_lat" to "31.2317", "origin_lng" to "121.4726",
    "dest_lat" to "31.2397", "dest_lng" to "121.4998", "origin_city" to "上海", "dest_city" to "上海", "vehicle_type" to "standard")

  /** Another party's data layer, signed in by SMS code (its token lands in the prefs: sign the app's user in after). */
  private fun party(phone: String) = AppContainer(context).also { c ->
    runBlocking { c.session.login(c.repository.request { c.api.loginSms(SmsLoginRequest(phone, c.repository.request { c.api.sendSms(SmsSendRequest(phone, "login")) }.debugCode!!)) }) }
  }
  /**
   * Runs one API call on this container outside the UI and returns the payload that
   * repository.request unwraps.
   */
  private fun <T> AppContainer.call(block: suspend ApiService.() -> ApiEnvelope<T>): T = runBlocking { repository.request { api.block() } }
  private fun creator(phone: String, role: String) = party(phone).apply {
    call<Map<String, Any>> { applyDramaCreator(mapOf("role_type" to role, "real_name" to "测试", "phone" to phone, "id_card" to "310101199001011234", "declaration" to true)) }
  }
  /** The seed driver takes the passenger's order and drives it to the end. */
  private fun finishTrip(driver: AppContainer, orderId: Long) =
    listOf("accept", "arrive", "start", "finish").forEach { action -> driver.call<TaxiOrder> { taxiDriverAction(orderId, action) } }

  /** The platform location manager the page asks: a cached fix, or no provider at all. */
  private fun locateAt(activity: Activity, lat: Double?, lng: Double = 0.0, granted: Boolean = true) {
    // Without the grant, the page has to ask for a location permission, which the
    // approximate-location test relies on.
    if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val manager = shadowOf(activity.getSystemService(LocationManager::class.java))
    // A null lat turns off both providers, so no fix exists. Otherwise both are on, and a GPS fix
    // at lat and lng, stamped with the current time, is injected.
    listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { manager.setProviderEnabled(it, lat != null) }
    if (lat != null) manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
  }

  /**
   * Finds the text field whose label holds label and appends text to it.
   */
  private fun type(label: String, text: String) { waitForText(label); rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text); rule.waitForIdle() }
  /** Clicks the first enabled button whose text holds [text] (a button that waits for a quote). */
  private fun tap(text: String) {
    val button = hasText(text, substring = true) and hasClickAction() and isEnabled()
    rule.waitUntil(15_000) { rule.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
    rule.onAllNodes(button).onFirst().performClick(); rule.waitForIdle()
  }
  private fun clickInDialog(text: String) {
    // Limits the match to nodes inside a dialog, since the same text can also show on the page
    // beneath it.
    waitForText(text); rule.onNode(hasText(text) and hasAnyAncestor(isDialog()), useUnmergedTree = true).performClick(); rule.waitForIdle()
  }
  /**
   * onNode requires exactly one toggleable node on the screen.
   */
  private fun toggle() { rule.onNode(isToggleable()).performClick(); rule.waitForIdle() }
  /**
   * Exact text match, unlike waitForText's substring search, so a longer label holding next does
   * not count.
   */
  private fun shows(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
  /** Taps until [next] shows: a tap while the view model still loads is dropped (BaseViewModel.request), so the
   *  user taps again; buttons such as the driver's show before their request has also reloaded the other list. */
  private fun until(next: String, tap: () -> Unit) = rule.waitUntil(15_000) { shows(next).also { if (!it) tap() } }
  private fun tapUntil(next: String, button: String) = until(next) {
    // Each poll taps only if an enabled button is present, and stops as soon as next shows.
    val node = hasText(button, substring = true) and hasClickAction() and isEnabled()
    // The button may go between finding and tapping it, once the last tap has gone through.
    if (rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty()) runCatching { rule.onAllNodes(node).onFirst().performClick() }
  }
  /**
   * Pairs consecutive steps: drive(a, b, c) taps a until b shows, then taps b until c shows. The
   * last step is only waited for.
   */
  private fun drive(vararg steps: String) = steps.toList().zipWithNext().forEach { (button, next) -> tapUntil(next, button) }
  /**
   * Toggles the online switch until the taking-orders text appears.
   */
  private fun goOnline() = until("接单中", ::toggle)

  @Test fun taxiPassengerLocatesBooksCancelsAndPaysByBalanceFromHomeAndProfile() {
    // The seed driver goes online through the API before the passenger books, so the order can be
    // accepted later.
    val driver = party("13800000001").apply { call<String> { taxiDriverOnline(mapOf("online" to true)) } }
    signIn("13800000002")
    locateAt(launch(), 31.2317, 121.4726)
    click("打车出行")
    waitForText("人民广场")
    // The pickup map comes from the backend's host, the one api_base_url names.
    rule.waitUntil(15_000) { rule.waitForIdle(); context.imageLoader.memoryCache?.keys.orEmpty().any { it.key.startsWith(server.baseUrl + "taxi/map/image?origin_lat=31.2317") } }
    click("你想去哪儿")
    clickInDialog("切换城市")
    clickInDialog("上海")
    type("搜索地点", "陆家")
    clickInDialog("搜索")
    clickInDialog("陆家嘴")
    waitForText("全程")
    // The first order is cancelled right away, so the orders list later holds a cancelled trip as
    // well.
    tap("确认叫车")
    click("取消订单")
    waitForText("已取消")
    click("舒适")
    tap("确认叫车")
    waitForText("等待司机接单")
    // Picks the waiting order, status 0, from the driver's list and takes it through all four
    // actions.
    finishTrip(driver, driver.call { taxiDriverOrders() }.first { it.status == 0 }.id)
    click("我的")
    click("打车出行")
    drive("余额支付", "已完成支付")
    // Leaves the taxi page by its back icon and returns to the profile, whose order entries lead
    // to the trip orders.
    rule.onNodeWithContentDescription("返回").performClick()
    click("全部")
    click("出行订单")
    waitForText("已完成支付")
    // The trip orders list shows both the paid trip and the cancelled one.
    waitForText("已取消")
  }

  @Test fun taxiDriverInTheConsumerAppAppliesGoesOnlineAndWorksAnOrder() {
    // A passenger order exists before this user signs up as a driver, so there is one to accept
    // once online.
    party("13800000002").call { createTaxiOrder(trip) }
    signIn("13800000012")
    launch()
    click("打车出行")
    click("司机")
    type("姓名", "赵师傅")
    type("手机号", "13800000012")
    type("车型", "大众 朗逸")
    type("车牌号", "沪b54321")
    // settle waits out the loads, so the submit tap is not dropped.
    settle(); click("提交审核")
    // The lower-case plate comes back upper-cased in the vehicle line: 沪b54321 shows as 沪B54321.
    waitForText("大众 朗逸 · 沪B54321")
    goOnline()
    // Walks the order through each driver action until it reads as finished.
    drive("接单", "已到达", "开始行程", "完成订单", "已完成")
  }

  @Test fun driverAppSignsInTakesAnOrderFromTheHallAndSignsOut() {
    // The passenger logs out after ordering, which clears the stored token, so the driver root
    // starts at its login.
    party("13800000002").apply { call { createTaxiOrder(trip) }; session.logout() }
    launch("driver")
    type("手机号", "13800000001")
    type("密码", "driver123")
    click("登录司机端")
    waitForText("挑手司机 · 接单大厅")
    waitForText("比亚迪 秦 · 沪A12345")
    goOnline()
    drive("接单", "司机已接单")
    click("退出登录")
    waitForText("登录司机账号")
  }

  @Test fun merchantAppShowsItsOwnDataChatsWithAUserAndSignsOut() {
    val shopper = party("13800000002")
    shopper.call { sendChat(1, ChatSendRequest("耳机还有货吗？")) }
    // The shopper saves an address, adds product 1 to the cart, previews the order for its key and
    // places the order, giving the merchant an order to list.
    val address = shopper.call { saveAddress(AddressRequest(null, "林小姐", "13800000002", "上海市", city = "上海市", district = "徐汇区", detail = "漕溪北路 1 号", default = 1)) }
    val cartId = shopper.call { addCart(CartAddRequest(1, "1-0", 1)) }.cartId
    shopper.call { createOrder(OrderRequest(listOf(cartId), address.id, shopper.call { previewOrder(OrderRequest(listOf(cartId), address.id)) }.key)) }
    launch("merchant")
    type("商户编号/手机号", "shop1")
    type("密码", "merchant123")
    click("登录商户端")
    waitForText("数码优选旗舰店")
    waitForText("已支付销售额：¥299.00")
    click("商品")
    waitForText("便携蓝牙音箱")
    // A product sold by another shop must not appear in this merchant's list.
    assertTrue(rule.onAllNodesWithText("赣南脐橙 5 斤装").fetchSemanticsNodes().isEmpty())
    click("订单")
    waitForText("林小姐 13800000002 · 共 1 件")
    click("客服")
    click("小林剧场")
    waitForText("耳机还有货吗？")
    type("输入消息", "有货，今天发出")
    click("发送")
    waitForText("有货，今天发出")
    // The merchant's reply reaches the shopper's history with sendType 1.
    assertTrue(shopper.call { chatHistory(1) }.any { it.msn == "有货，今天发出" && it.sendType == 1 })
    click("我的")
    drive("退出登录", "商户编号/手机号")
  }

  @Test fun creatorAppSignsInAppliesAsWriterSubmitsAScriptShowsIncomeAndSignsOut() {
    launch("creator")
    type("登录账号", "13800000002")
    type("登录密码", "creator123")
    click("登录创作者中心")
    waitForText("开通创作者")
    type("姓名", "林小")
    type("手机号", "13800000002")
    type("身份证号（脱敏留存）", "310101199001011234")
    toggle()
    // Ticking the declaration first lets the application pass, which opens the writer workspace.
    drive("提交申请", "编剧工作台")
    click("工作")
    rule.onNodeWithText("提交剧本").assertIsNotEnabled() // no IP chosen yet
    click("选择合作 IP")
    clickInDialog("都市逆袭")
    type("剧本标题", "外卖小哥逆袭记")
    type("题材，如都市/古装/悬疑", "都市")
    type("简介", "一个外卖小哥的逆袭")
    // settle before submitting; the new script is listed under review.
    settle(); click("提交剧本")
    waitForText("一个外卖小哥的逆袭")
    waitForText("审核中")
    click("收益")
    waitForText("都市逆袭 第 1 集")
    click("我的")
    waitForText("当前身份：编剧")
    click("退出当前创作者账号")
    waitForText("登录后选择创作身份")
  }

  @Test fun creatorDirectorPostsAnOpeningAndSeesTheOutcomeAndTheListing() {
    // The account applies as director through the API before the creator root launches.
    creator("13800000021", "director")
    launch("creator")
    click("工作")
    // Without an IP the server refuses it, and the page says why.
    type("寻导目标", "寻找导演")
    // The first attempt has no IP chosen; the server's refusal shows on the page.
    settle(); click("发布导演合作")
    waitForText("请选择 IP")
    click("选择合作 IP")
    clickInDialog("古风悬疑")
    type("寻导目标", "寻找古风悬疑导演")
    type("项目/作品简介", "十集古风悬疑短剧")
    type("题材 / 档期 / 要求", "古装 · 八月开机")
    settle(); click("发布导演合作")
    waitForText("合作项目已提交审核")
    waitForText("十集古风悬疑短剧")
    waitForText("古装 · 八月开机")
  }

  @Test fun creatorActorAppliesToAnOpeningAndSeesTheApplication() {
    creator("13800000021", "director").call {
      // A director account posts an opening for IP 1 through the API, so the actor has one to
      // apply to.
      createDramaCollaboration(mapOf("ip_id" to 1, "title" to "都市逆袭 第二季", "role_name" to "外卖小哥", "reward" to "", "description" to "招募男主角"))
    }
    creator("13800000022", "actor")
    launch("creator")
    click("工作")
    waitForText("招募男主角")
    type("自我介绍 / 演出经历", "三年话剧经验")
    settle(); click("申请应聘")
    waitForText("审核中")
  }

  @Test fun creatorCopyrightHolderFilesAClaimAndSeesItListed() {
    creator("13800000023", "copyright")
    launch("creator")
    click("工作")
    type("合作项目/片段标题", "古风悬疑 样片")
    type("简介 / 授权范围", "独家授权 5 分钟片段")
    type("分类", "古装")
    type("授权片段链接 / 合同编号", "https://video.example/clip-1")
    settle(); click("提交版权合作")
    waitForText("独家授权 5 分钟片段")
    waitForText("古装")
  }

  @Test fun creatorWechatSyncAuthorizesPublishesAndRevokes() {
    creator("13800000002", "writer")
    // Built directly with Robolectric, so the test can later pause and resume it.
    val controller = Robolectric.buildActivity(CreatorActivity::class.java).setup()
    waitForText("微信公众号")
    waitForText("未授权")
    settle(controller.get()); click("去授权")
    val started = shadowOf(controller.get())
    // Waits until the authorise link has started an activity, the browser step.
    rule.waitUntil(15_000) { rule.waitForIdle(); started.peekNextStartedActivity() != null } // once the link has come back
    val url = started.nextStartedActivity.dataString!!
    // The link must point at the test server's WeChat authorise path.
    assertTrue(url.startsWith(server.baseUrl + "wechat/authorize"))
    // The browser grants it; back in the app the page reloads on resume.
    assertTrue(URL(url).readText().contains("授权成功"))
    // Pause and resume trigger the reload that shows the granted state.
    controller.pause().resume()
    waitForText("已授权")
    // Several sync buttons may show; the first is used.
    rule.onAllNodesWithText("同步到公众号")[0].performClick()
    waitForText("published")
    click("取消授权")
    waitForText("未授权")
  }

  // Rules and error paths the jobs rest on

  @Test fun homeTaxiEntryFollowsTheTaxiFeature() {
    // With the taxi feature off in the seed, the home page must not offer the taxi entry.
    server.db.seed["features"].obj()["taxi"] = false
    signIn("13800000002")
    launch()
    waitForText("精选好物"); settle()
    assertTrue(rule.onAllNodesWithText("打车出行").fetchSemanticsNodes().isEmpty())
  }

  @Test fun taxiWithoutALocationFixAsksForThePickup() {
    signIn("13800000002")
    // No provider and no fix, so the page asks for the pickup point by hand.
    locateAt(launch(), null)
    click("打车出行")
    waitForText("定位失败，请输入上车地点")
  }

  @Test fun taxiLocatesWhenTheUserAllowsOnlyAnApproximateLocation() {
    signIn("13800000002")
    val activity = launch()
    // Nothing is granted up front. When the page asks, the result grants only the coarse
    // permission and denies the rest, and the pickup still resolves.
    locateAt(activity, 31.2317, 121.4726, granted = false)
    click("打车出行")
    rule.waitUntil(15_000) { rule.waitForIdle(); shadowOf(activity).lastRequestedPermission != null }
    val request = shadowOf(activity).lastRequestedPermission
    shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) {
      if (request.requestedPermissions[it] == Manifest.permission.ACCESS_COARSE_LOCATION) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    })
    waitForText("人民广场")
  }

  @Test fun taxiPaymentByBalanceIsRefusedWhenTheBalanceIsShort() {
    // A new account orders a trip that the driver takes and finishes, and then pays by balance.
    party("13800000031").call { createTaxiOrder(trip) }
    val driver = party("13800000001").apply { call<String> { taxiDriverOnline(mapOf("online" to true)) } }
    finishTrip(driver, driver.call { taxiDriverOrders() }.first { it.status == 0 }.id)
    signIn("13800000031")
    launch()
    click("打车出行")
    // The balance payment is refused with the server's message.
    drive("余额支付", "余额不足，请先充值")
  }

  @Test fun merchantWrongPasswordShowsTheServersMessage() {
    launch("merchant")
    type("商户编号/手机号", "shop1")
    type("密码", "wrong-password")
    click("登录商户端")
    waitForText("商户账号或密码错误")
  }

  @Test fun driverAppLoginWantsElevenDigitsAndShowsAWrongPassword() {
    launch("driver")
    type("手机号", "1380000000")
    type("密码", "nope123")
    // A 10-digit phone keeps the login button disabled; appending "1" makes 11 digits and enables
    // it.
    rule.onNodeWithText("登录司机端").assertIsNotEnabled()
    type("手机号", "1")
    rule.onNodeWithText("登录司机端").assertIsEnabled()
    click("登录司机端")
    waitForText("账号或密码错误")
  }

  @Test fun creatorApplicationWithoutConsentShowsTheServersMessage() {
    signIn("13800000024")
    launch("creator")
    type("姓名", "周周")
    type("手机号", "13800000024")
    type("身份证号（脱敏留存）", "310101199001011234")
    // Without the declaration ticked, the server refuses the application and the form stays open.
    drive("提交申请", "请先阅读并同意创作者声明")
    waitForText("开通创作者")
  }
}
