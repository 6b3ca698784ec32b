/*
 * Drives the address, order, points mall, store, storefront and merchant-application screens
 * through MainActivity under Robolectric. AppJobTest supplies the compose rule, the server, the
 * context and the signIn, launch, click and waitForText helpers. Each test signs in a seeded phone
 * first and sometimes builds server state through the data layer with api. Only then does it
 * launch, so the screens load that state when they first draw. The helpers below find nodes in the
 * unmerged semantics tree and fill text fields by their index among all editable nodes, so the
 * order of fields on a form matters.
 */
package com.torlarix.android

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.torlarix.android.data.AddressRequest
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.CartAddRequest
import com.torlarix.android.data.OrderRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** Issue 11, jobs 9–14: addresses, orders, points mall, stores, storefronts, merchant application. A tall screen keeps the lists
 *  composed, the whole home page a taller one. The review dialog never idles under Robolectric at 411dp wide, so these run at 320. */
@Config(qualifiers = "w320dp-h1600dp")
class OrderJobsTest : AppJobTest() {
  private val phone = "13800000002" // seed: uid 2, balance 500

  /**
   * Removes the zero ship delay that the order test sets, so later tests in the same JVM run with
   * the property absent.
   */
  @After fun shipAfterDefault() { System.clearProperty("backend.shipAfterMs") }

  /**
   * Blocks the test thread until the suspend block finishes on a fresh AppContainer; the tests
   * rely on these calls acting as the user that signIn last chose.
   */
  private fun <T> api(block: suspend AppContainer.() -> T): T = runBlocking { AppContainer(context).block() }
  /**
   * Searching the unmerged tree finds text inside a merged button or card as its own node.
   */
  private fun nodes(text: String) = rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes()
  /**
   * Waits for the text, then clicks the match at that index in tree order; in a list, index 0 is
   * the top card.
   */
  private fun clickNth(text: String, index: Int = 0) { waitForText(text); rule.onAllNodesWithText(text, useUnmergedTree = true)[index].performClick(); rule.waitForIdle() }
  private fun clickIcon(description: String) { rule.onAllNodesWithContentDescription(description, useUnmergedTree = true)[0].performClick(); rule.waitForIdle() }
  /**
   * Fails the test if the text still shows after 15 seconds.
   */
  private fun waitGone(text: String) = rule.waitUntil(15_000) { nodes(text).isEmpty() }
  /**
   * The index counts every node on screen with a set-text action, in tree order, so on the address
   * form type(5, ...) reaches the sixth field, the detail line.
   */
  private fun type(index: Int, text: String) = rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
  /**
   * Fills fields 0, 1, 2 and so on with the texts in turn, replacing whatever they held.
   */
  private fun fill(vararg texts: String) = texts.forEachIndexed { i, t -> type(i, t) }

  /** An order made through the data layer and left unpaid (Alipay chosen, never paid). */
  private fun unpaidOrder(productId: Long) = api {
    // Reuses the user's first address if there is one, otherwise saves a default address; either
    // id feeds both the preview and the create request.
    val address = repository.request { api.addresses() }.firstOrNull()?.id
      ?: repository.request { api.saveAddress(AddressRequest(null, "林一", "13900001111", province = "上海市", city = "上海市", district = "徐汇区", detail = "漕溪北路 1 号", default = 1)) }.id
    // The SKU key is the product id followed by "-0", and immediate is set on the line.
    val cart = repository.request { api.addCart(CartAddRequest(productId, "$productId-0", 1, immediate = true)) }.cartId
    // createOrder must be given the key that previewOrder returned; the order is created with
    // Alipay as its pay type and never paid, so it stays under 待付款.
    val key = repository.request { api.previewOrder(OrderRequest(listOf(cart), address, payType = "alipay")) }.key
    repository.request { api.createOrder(OrderRequest(listOf(cart), address, key, payType = "alipay")) }.orderId
  }

  @Test fun addressesAreListedAddedEditedMadeDefaultAndDeleted() {
    signIn(phone)
    launch()
    click("我的"); click("收货地址")
    // This user starts from the seed with no addresses.
    waitForText("暂无地址")
    click("+ 新增"); waitForText("添加地址")
    fill("林一", "13900001111", "上海市", "上海市", "徐汇区", "漕溪北路 1 号")
    click("保存地址")
    waitForText("林一  13900001111"); waitForText("默认") // the first address becomes the default
    click("+ 新增")
    fill("王二", "13900002222", "北京市", "北京市", "朝阳区", "建国路 2 号")
    click("保存地址")
    waitForText("王二  13900002222")
    click("设为默认")
    // 王二 is now the default, so 设为默认 moves to 林一's card above it.
    rule.waitUntil(15_000) { nodes("设为默认").singleOrNull()?.let { it.boundsInRoot.top < nodes("王二  13900002222")[0].boundsInRoot.top } == true }
    // The new default now sits second, so index 0 is the older address's 编辑 button.
    clickNth("编辑", 0); waitForText("编辑地址")
    rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction() and hasText("林一")).fetchSemanticsNodes().isNotEmpty() } // the form is filled
    // Field 5 is the detail line; the list then shows province, city, district and detail run
    // together, as the next wait checks.
    type(5, "漕溪北路 8 号")
    click("保存地址")
    waitForText("上海市上海市徐汇区漕溪北路 8 号")
    // Deletes the first card, the edited non-default address, and leaves the default one.
    clickNth("删除", 0)
    waitGone("林一  13900001111")
    waitForText("王二  13900002222")
  }

  @Test fun ordersArePaidCancelledFoundReceivedReviewedInvoicedAndDeleted() {
    System.setProperty("backend.shipAfterMs", "0") // the merchant ships at once
    signIn(phone)
    // Creates orders for products 1, 2 and 3, in that order; the payments below show them
    // totalling ¥299.00, ¥159.00 and ¥89.00, with the newest listed first.
    unpaidOrder(1); unpaidOrder(2); unpaidOrder(3)
    launch()
    click("我的"); waitForText("积分商城"); click("待付款") // the profile's loads are done
    waitForText("合计 ¥89.00"); waitForText("合计 ¥159.00"); waitForText("合计 ¥299.00")
    clickNth("余额支付", 0); waitGone("共 1 笔订单，合计 ¥89.00") // newest first: the charger
    // Once the ¥89.00 order has left, the ¥159.00 order is the newest left.
    clickNth("余额支付", 0); waitGone("共 1 笔订单，合计 ¥159.00")
    // The only unpaid order left, the ¥299.00 one, is cancelled, which empties the tab.
    click("取消"); waitForText("暂无待付款订单")
    // With a ship delay of 0, both paid orders have already moved past 待发货 to awaiting receipt.
    clickNth("待发货", 0); waitForText("暂无订单")
    clickNth("待收货", 0); waitForText("便携蓝牙音箱"); waitForText("65W 快充充电器")
    // Field 0 on this tab is the order search box; the keyword narrows the list to the charger's
    // order.
    type(0, "充电器"); click("搜索")
    waitGone("便携蓝牙音箱"); waitForText("65W 快充充电器")
    // Confirming the only order in the filtered list empties it, while the speaker's order stays
    // unreceived.
    click("确认收货"); waitForText("暂无订单")
    clickNth("待评价", 0); waitForText("65W 快充充电器")
    clickIcon("更多"); click("评价 65W 快充充电器")
    // 提交 stays disabled until text is entered in the last editable field of the review form.
    waitForText("评价商品"); rule.onAllNodesWithText("提交")[0].assertIsNotEnabled()
    rule.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("充电很快")
    click("提交"); waitGone("评价商品"); waitForText("暂无订单")
    clickNth("已完成", 0); waitForText("65W 快充充电器")
    // The order has no invoice, so the dialog shows its empty notice before it is closed.
    click("发票"); waitForText("发票信息"); waitForText("该订单暂未申请发票"); click("关闭")
    clickIcon("更多"); click("删除订单"); waitForText("暂无订单")
    // Back leaves the order list for the profile, which shows the updated balance.
    rule.onAllNodesWithContentDescription("返回")[0].performClick()
    waitForText("余额 ¥252.00") // 500 − 89 − 159
  }

  @Test fun pointsMallShowsBannersDistrictsAndProductsWithTheirPoints() {
    signIn(phone)
    launch()
    click("我的"); click("积分商城")
    // The banner is an image, so the wait matches it by content description rather than by text.
    rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("积分兑好礼").fetchSemanticsNodes().isNotEmpty() }
    // Each product's points and stock show as separate texts beside its name.
    listOf("低积分专区", "热门兑换", "定制帆布袋", "300 积分", "库存 50", "保温杯", "800 积分", "库存 20").forEach { waitForText(it) }
  }

  /**
   * Overrides the class qualifiers with a wide, very tall screen, so the whole home page,
   * including its store list and product grid, is composed at once.
   */
  @Config(qualifiers = "w411dp-h4000dp")
  @Test fun storePageOpensFromTheHomePageAndFromAProduct() {
    signIn(phone)
    launch()
    click("数码优选旗舰店") // the home page's store list
    waitForText("店铺首页"); waitForText("321 人关注")
    listOf("降噪蓝牙耳机", "便携蓝牙音箱", "65W 快充充电器").forEach { waitForText(it) }
    // Only this store's products are listed; the oranges belong to the other store.
    assertTrue(nodes("赣南脐橙 5 斤装").isEmpty())
    clickIcon("返回")
    clickNth("赣南脐橙 5 斤装") // a product of the other store, from the home page
    // 进入店铺 on a product opens the store that sells it, here the fruit shop.
    waitForText("商品详情"); click("进入店铺")
    waitForText("山野鲜果铺"); waitForText("阳光玫瑰青提"); waitForText("赣南脐橙 5 斤装")
    assertTrue(nodes("降噪蓝牙耳机").isEmpty())
  }

  @Config(qualifiers = "w411dp-h4000dp")
  @Test fun storefrontIsSeenByAnyoneAndEditedOnlyByItsOwner() {
    signIn(phone)
    // The activity is built by hand instead of through launch so that it can be stepped through
    // pause, stop and destroy before the second user signs in.
    val owner = Robolectric.buildActivity(MainActivity::class.java).setup()
    click("我的"); click("我的店铺")
    waitForText("管理我的橱窗")
    // Fields 0 and 1 take the storefront's name and description; field 2, used below, takes a
    // product id.
    fill("小林的好物", "自用好物推荐")
    click("保存")
    rule.waitUntil(15_000) { nodes("小林的好物").size == 2 } // the header, beside the field
    // Product ids 1 and 4 add the earphones and the oranges.
    type(2, "1"); click("添加"); waitForText("降噪蓝牙耳机")
    type(2, "4"); click("添加"); waitForText("赣南脐橙 5 斤装")
    // Removing the first entry drops product 1 and leaves only product 4.
    clickNth("移除", 0); waitGone("降噪蓝牙耳机")
    owner.pause().stop().destroy()

    signIn("13800000001") // another user reaches it from the owner's video
    launch()
    // The owner's video links to the owner's storefront.
    click("开箱一副降噪耳机")
    click("小林剧场的橱窗小店 >")
    waitForText("小林的好物"); waitForText("自用好物推荐"); waitForText("赣南脐橙 5 斤装")
    // A visitor sees neither the management header nor any remove button.
    assertTrue(nodes("管理我的橱窗").isEmpty() && nodes("移除").isEmpty())
    click("赣南脐橙 5 斤装"); waitForText("商品详情")
  }

  @Test fun merchantApplicationIsSubmittedAndShowsInTheHistory() {
    signIn(phone)
    launch()
    click("商家入驻")
    waitForText("提交商户入驻申请")
    fill("林氏数码", "林一", "13900001111")
    // Each picker opens a list of options, and the test clicks the option's text.
    click("请选择商户分类"); click("数码家电")
    click("请选择店铺类型"); click("企业")
    click("提交申请")
    // The history line joins the shop name and the pending status.
    waitForText("申请已提交，请等待平台审核"); waitForText("申请记录"); waitForText("林氏数码 · 待审核")
  }

  // Rules and refusals the jobs rest on.

  @Test fun addressFormSavesOnlyWithAValidPhoneAndEveryField() {
    signIn(phone)
    launch()
    click("我的"); click("收货地址"); click("+ 新增")
    // The phone has only seven digits, so saving stays disabled.
    fill("林一", "1390000", "上海市", "上海市", "徐汇区", "漕溪北路 1 号")
    rule.onNodeWithText("保存地址").assertIsNotEnabled()
    type(1, "23900001111"); rule.onNodeWithText("保存地址").assertIsNotEnabled() // not 1 and ten digits
    // A lone space in the detail field counts as empty.
    type(1, "13900001111"); type(5, " "); rule.onNodeWithText("保存地址").assertIsNotEnabled()
    // Saving enables only once every field is filled and the phone is valid.
    type(5, "漕溪北路 1 号"); rule.onNodeWithText("保存地址").assertIsEnabled()
  }

  @Test fun balancePaymentWithoutEnoughBalanceShowsTheServerMessage() {
    signIn("13800000001") // seed balance 0
    // A single ¥159.00 order for product 2, set against a balance of zero.
    unpaidOrder(2)
    launch()
    click("我的"); waitForText("积分商城"); click("待付款") // the profile's loads are done
    click("余额支付")
    waitForText("余额不足，请选择其他支付方式")
    // After the refusal, the order is still listed unpaid with its total.
    waitForText("合计 ¥159.00")
  }

  @Test fun merchantApplicationRefusesMissingFields() {
    signIn(phone)
    launch()
    click("商家入驻"); waitForText("提交商户入驻申请")
    // This phone has only ten digits.
    fill("林氏数码", "林一", "1390000111")
    waitForText("提交申请") // the options have loaded
    rule.onNodeWithText("提交申请").assertIsNotEnabled() // a ten-digit phone
    type(2, "13900001111")
    rule.onNodeWithText("提交申请").assertIsNotEnabled() // no category
    click("请选择商户分类"); click("数码家电")
    click("提交申请") // the form lets a missing shop type through; the server refuses it
    waitForText("请选择店铺分类和类型")
    // No application was recorded, so the history section never appears.
    assertTrue(nodes("申请记录").isEmpty())
  }

  @Test fun storefrontRefusalsShowTheServerMessage() {
    signIn(phone)
    launch()
    click("我的"); click("我的店铺"); waitForText("管理我的橱窗")
    // Adding a product before the storefront exists is refused, and the server's message shows.
    type(2, "1"); click("添加")
    waitForText("请先创建你的橱窗")
    type(0, "小林的好物"); click("保存")
    // Waits until the saved name shows in the header as well as in the field.
    rule.waitUntil(15_000) { nodes("小林的好物").size == 2 }
    // The seed has no product with id 999.
    type(2, "999"); click("添加")
    waitForText("商品不存在或已下架")
    // Uid 2 is the seeded user behind this phone; after both refusals its storefront still holds
    // no products.
    assertEquals(0, api { repository.request { api.storefront(2) }.products.size })
  }
}
