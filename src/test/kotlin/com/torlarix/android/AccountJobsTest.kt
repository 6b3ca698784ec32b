/*
 * Drives MainActivity under Robolectric through sign-in by password, SMS code, WeChat and Alipay,
 * password reset and change, profile entries, logout, forced logout, notifications, update dialogs
 * and privacy consent. The checks cover both the screen and the backend's stored rows. Where a
 * test needs seeded data, features or preferences, it sets them in server.db or the shared
 * preferences before start(). The private helpers wrap the compose rule: press waits for an
 * enabled clickable node, type fills the n-th text field in tree order, and tab waits until the
 * tab shows as selected. Several tests read the debug SMS code that the page shows.
 */
package com.torlarix.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.torlarix.android.data.AppContainer
import com.torlarix.android.wxapi.WXEntryActivity
import com.torlarix.backend.Part
import com.torlarix.backend.obj
import com.torlarix.backend.rec
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Issue 10: the shell, sign-in, accounts, profile, notifications, update and consent, from MainActivity. */
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: Robolectric's default (320x470dp) leaves the forms' buttons off screen
class AccountJobsTest : AppJobTest() {
  /**
   * Set by start(); back() casts it to ComponentActivity to reach its back dispatcher.
   */
  private lateinit var activity: Activity
  /**
   * Text the home page shows; waiting for it marks that a login or a tab switch has reached home.
   */
  private val home = "精选好物"
  /**
   * Robolectric's shadowOf needs the Application for its package manager and its record of started
   * activities.
   */
  private val app get() = context as Application
  private fun start() { activity = launch() }
  /** Clicks the enabled clickable node with this text, once it is there (buttons wait for their loads). */
  private fun press(text: String) {
    // Requiring isEnabled makes the wait last while a button is still disabled for an incomplete
    // form or a pending load, not just until it appears.
    val node = hasText(text) and hasClickAction() and isEnabled()
    rule.waitUntil(15_000) { rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
    // If several nodes match, the first is clicked; waitForIdle lets the click's recomposition
    // finish before the next step.
    rule.onAllNodes(node).onFirst().performClick(); rule.waitForIdle()
  }
  private fun type(text: String, field: Int = 0, clear: Boolean = false) {
    // field indexes every node with a set-text action, in tree order: on the password login form,
    // 0 is the phone and 1 is the password. Without clear, the text is appended to what the field
    // already holds.
    rule.onAllNodes(hasSetTextAction())[field].apply { if (clear) performTextClearance() }.performTextInput(text); rule.waitForIdle()
  }
  /**
   * Matches substrings over the unmerged tree, so text inside a merged button or a longer label
   * still counts. Unlike waitForText, it answers at once without waiting.
   */
  private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
  /**
   * Sends the back press through the activity's dispatcher on the UI thread, so the screens' own
   * back handlers run.
   */
  private fun back() { rule.runOnIdle { (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
  /**
   * Takes the first text of the node holding the debug-code label and keeps what follows the
   * full-width colon; a label ending in "：4821" gives "4821".
   */
  private fun debugCode() = waitForText("调试验证码：").fetchSemanticsNode().config[SemanticsProperties.Text][0].text.substringAfter("：")
  /**
   * Waits for the label to become selected, not just for the click, so the next step sees the new
   * tab.
   */
  private fun tab(label: String) { press(label); rule.waitUntil(5_000) { rule.onAllNodes(hasText(label) and isSelected()).fetchSemanticsNodes().isNotEmpty() } }
  /**
   * The logout button marks the profile page as loaded.
   */
  private fun profile() { tab("我的"); waitForText("退出登录") }
  /** The login button while the agreement is not accepted: its prompt, then the login resumes. */
  private fun loginAgreeing() { press("登录"); press("同意并继续") }
  /**
   * Logs in through a fresh AppContainer, outside the UI. A refusal comes back as a failure whose
   * message the tests compare.
   */
  private fun passwordLogin(phone: String, password: String) = runCatching {
    runBlocking { AppContainer(context).run { repository.request { api.login(loginRsa.request(phone, password)) } } }
  }

  /**
   * With the default features, every bottom tab shows and opens its root page.
   */
  @Test fun startAndTabsFollowFeatures() {
    signIn(); start()
    waitForText(home)
    tab("逛逛"); waitForText("推荐")
    tab("创作"); waitForText("创作中心")
    tab("消息")
    profile()
    tab("首页"); waitForText(home)
    // The page's lists end above the bottom bar, not under it.
    val barTop = rule.onNode(hasText("首页") and isSelected()).fetchSemanticsNode().boundsInRoot.top
    // Every scrollable list must end at or above the selected tab's top edge; a single list
    // reaching under the bar fails the test.
    assertTrue(rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().all { it.boundsInRoot.bottom <= barTop })
  }

  @Test fun featuresOffHideVideosCreateAndSocialLogins() {
    // The three features are switched off in the seed before start(), so the login page and the
    // tab bar are built without them.
    server.db.seed["features"].obj().putAll(mapOf("videos" to false, "wechat_login" to false, "alipay_login" to false))
    start()
    waitForText("欢迎回来")
    assertTrue(!shows("第三方账号登录"))
    type("13800000002", 0); type("creator123", 1)
    loginAgreeing()
    waitForText(home)
    // With videos off, the browse and create tabs are gone, while the messages and profile tabs
    // stay.
    assertTrue(!shows("逛逛") && !shows("创作") && shows("消息") && shows("我的"))
  }

  @Test fun passwordLoginThroughRsa() {
    start()
    type("13800000002", 0); type("creator123", 1)
    press("登录")
    // The first tap without agreement shows this prompt instead of logging in.
    waitForText("请先同意用户协议")
    press("同意并继续")
    waitForText(home)
    profile(); waitForText("小林剧场")
  }

  /**
   * A phone with no account that signs in by SMS code gets a new user, named after its last four
   * digits: 13912345678 shows as 用户5678.
   */
  @Test fun smsLoginCreatesTheAccount() {
    start()
    press("验证码登录")
    type("13912345678")
    press("获取验证码")
    val code = debugCode()
    // The countdown showing confirms the code was sent before it is typed into field 1.
    waitForText("60s")
    type(code, 1)
    loginAgreeing()
    waitForText(home)
    profile(); waitForText("用户5678")
    assertTrue(server.db.t("users").values.any { it["phone"] == "13912345678" })
  }

  /** The host's part: WeChat is installed (its package with the signature the SDK checks) and answers. */
  private fun installWechat() {
    // Reads, via reflection, the signature string the WeChat SDK compares against from its private
    // static field, so the faked package carries what the SDK expects.
    val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
    // Registers com.tencent.mm with that signature in Robolectric's package manager, so the app
    // finds WeChat installed.
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(signature)) })
  }

  /** WeChat's answer to the auth request the app sent, as the SDK reads it in WXEntryActivity. */
  private fun wechatAnswers(errCode: Int, code: String?) {
    // Polls, pumping the main looper each time, until the app has started an activity in WeChat's
    // package, meaning the auth request went out.
    rule.waitUntil(10_000) { rule.waitForIdle(); shadowOf(app).peekNextStartedActivity()?.component?.packageName == "com.tencent.mm" }
    // Rebuilds the request from the started intent's extras so that the reply can carry back its
    // state and transaction.
    val req = SendAuth.Req().apply { fromBundle(shadowOf(app).nextStartedActivity.extras) }
    val resp = Bundle().also { SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = req.state; transaction = req.transaction }.toBundle(it) }
    val content = "weixin://sendresp?appid=wx-stand-in"
    val sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT
    // The checksum comes from the SDK's own function over the content, SDK version and package, so
    // the SDK's verification in WXEntryActivity accepts the intent.
    val intent = Intent(app, WXEntryActivity::class.java).putExtras(resp)
      .putExtra(ConstantsAPI.CONTENT, content).putExtra(ConstantsAPI.SDK_VERSION, sdk).putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
      .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"))
      .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
    // Creating WXEntryActivity with this intent hands the reply to the SDK, which delivers it to
    // the app's handler.
    Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
  }

  /**
   * Before WeChat is installed, the app asks the user to install it. A cancelled reply shows a
   * message, and an OK reply with a code logs in.
   */
  @Test fun wechatLogin() {
    start()
    press("微信登录"); press("同意并继续")
    waitForText("请先安装微信")
    installWechat()
    press("微信登录")
    wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null)
    waitForText("已取消微信登录")
    press("微信登录")
    wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1")
    waitForText(home)
    // The binding is stored as "wechat:" followed by the code from the reply.
    assertTrue("wechat:wx-code-1" in server.db.socialBindings)
    profile(); waitForText("微信用户")
    // No bound phone: the change-password code cannot be asked for.
    press("修改密码"); waitForText("当前手机号：未绑定")
    rule.onNodeWithText("获取验证码").assertIsNotEnabled()
  }

  @Test fun alipayLoginRunsTheSdk() {
    start()
    // onNode needs exactly one match: the agreement checkbox is the single toggleable node, and
    // ticking it here avoids the agreement prompt.
    rule.onNode(isToggleable()).performClick()
    press("支付宝登录")
    // No Alipay app or network here: the real AuthTask answers 4000, which completeAlipayLogin refuses.
    waitForText("支付宝授权失败，请稍后重试", 60_000)
    // No session token was stored, so a refused authorization leaves the user signed out.
    assertNull(context.getSharedPreferences("torlarix_session", 0).getString("token", null))
  }

  @Test fun agreementPagesWhileSignedOut() {
    start()
    // back() returns to the login page between the two documents.
    press("《用户协议》"); waitForText("欢迎使用本应用"); waitForText("用户协议")
    back()
    press("《隐私政策》"); waitForText("我们仅收集提供服务所需的信息")
  }

  @Test fun forgotPassword() {
    start()
    press("忘记密码？"); waitForText("找回密码")
    type("13800000002")
    press("获取验证码")
    // On this form, field 0 is the phone, 1 the code, 2 the new password and 3 its confirmation.
    type(debugCode(), 1); type("newpass1", 2); type("newpass1", 3)
    press("确认修改")
    waitForText("欢迎回来")
    // The old password is now refused with the server's message, checked outside the UI.
    assertTrue(passwordLogin("13800000002", "creator123").exceptionOrNull()?.message == "账号或密码错误")
    type("13800000002", 0); type("newpass1", 1)
    loginAgreeing()
    waitForText(home)
  }

  @Test fun changePasswordWithTheBoundPhone() {
    signIn("13800000002"); start()
    profile(); press("修改密码")
    waitForText("当前手机号：13800000002")
    press("获取验证码")
    // Polls the server's code store until the send request has landed; the code is read from
    // there, not from the page.
    rule.waitUntil(5_000) { rule.waitForIdle(); server.db.smsCodes["13800000002"] != null }
    type(server.db.smsCodes["13800000002"]!!.first, 0); type("changed1", 1); type("changed1", 2)
    press("确认修改")
    waitForText("退出登录")
    // The new password logs in outside the UI.
    assertTrue(passwordLogin("13800000002", "changed1").isSuccess)
    // Opened again, the page stays: the earlier change's success does not close it.
    press("修改密码"); waitForText("当前手机号：13800000002"); settle()
    assertTrue(shows("修改登录密码") && !shows("退出登录"))
  }

  /**
   * Each order status label opens the order list with that status selected. Each other entry opens
   * a screen, recognised by a text it shows. back returns to the profile, except from the cart,
   * which lands on home.
   */
  @Test fun profileEntriesOpenTheirScreens() {
    signIn(); start()
    profile()
    waitForText("王师傅"); waitForText("ID：1")
    for (label in listOf("全部", "待付款", "待发货", "待收货", "待评价")) {
      press(label); waitForText("搜索订单号/商品")
      rule.onNode(hasText(label) and isSelected()).assertExists()
      back(); waitForText("退出登录")
    }
    for ((entry, title) in listOf("积分商城" to "低积分专区", "商家入驻" to "提交商户入驻申请", "打车出行" to "立即叫车", "我的店铺" to "管理我的橱窗", "短剧收益" to "累计收益",
        "消息通知" to "暂无通知", "个人资料" to "用户 ID：1", "收货地址" to "地址管理", "修改密码" to "修改登录密码", "购物车" to "购物车是空的")) {
      press(entry); waitForText(title); back(); waitForText(if (entry == "购物车") home else "退出登录")
    }
    profile(); press("检查更新"); waitForText("当前已是最新版本")
  }

  @Test fun editProfile() {
    signIn(); start()
    profile(); press("个人资料"); waitForText("用户 ID：1")
    // Field 0 is the nickname and field 1 the avatar URL; clear replaces their loaded values.
    type("新昵称", 0, clear = true)
    type(server.baseUrl + "img/new-avatar.png", 1, clear = true)
    press("保存")
    waitForText("新昵称")
    // User 1's stored avatar must equal the typed URL.
    assertEquals(server.baseUrl + "img/new-avatar.png", server.db.t("users")[1L]!!["avatar"])
    press("个人资料"); waitForText("new-avatar.png")
  }

  @Test fun logoutThenSignInAgain() {
    signIn(); start()
    // A page is left open in the create tab before signing out, so the later check can see that
    // tab reopen at its root.
    tab("创作"); press("开直播"); waitForText("主播实名认证")
    profile(); press("退出登录")
    waitForText("欢迎回来")
    // Logout removes the server session and the stored token.
    assertTrue(server.db.sessions.isEmpty())
    assertNull(context.getSharedPreferences("torlarix_session", 0).getString("token", null))
    // Signing in again, as another account, lands on the home page; the tab signed out from opens as it should.
    type("13800000002", 0); type("creator123", 1)
    loginAgreeing()
    waitForText(home)
    profile(); waitForText("小林剧场")
    press("全部"); waitForText("搜索订单号/商品")
    // Another tab opens at its root, not at the page the signed-out account left.
    back(); tab("创作"); waitForText("分享此刻，发现更多美好")
  }

  @Test fun forcedLogoutOn410000() {
    // signIn stores a valid token, and clearing the sessions makes the server refuse it on the
    // next start.
    signIn()
    server.db.sessions.clear()
    start()
    // The stored token is no longer accepted: the profile load answers 410000 and signs the user out.
    waitForText("欢迎回来"); waitForText("登录已过期，请重新登录")
    assertNull(context.getSharedPreferences("torlarix_session", 0).getString("token", null))
  }

  @Test fun notifications() {
    // Seeds live room 7, owned by user 2, so the live notification has a room to open.
    server.db.insert("live", "room_id", rec("room_id" to 7L, "uid" to 2L, "title" to "周末带货专场", "stream_key" to "k7", "status" to 1L, "products" to emptyList<Long>()))
    // Three unread notifications for user 1: two point at videos 1 and 2, one at room 7.
    for ((type, target, title) in listOf(Triple("video", 1L, "小林剧场 发布了新作品"), Triple("live", 7L, "小林剧场 开播了"), Triple("video", 2L, "小林剧场 更新了短剧")))
      server.db.insert("notifications", "notification_id", rec("uid" to 1L, "author_uid" to 2L, "type" to type, "target_id" to target, "title" to title, "content" to "", "create_time" to "2025-01-01 10:00:00"))
    signIn(); start()
    profile(); press("消息通知")
    // The button counts unread notifications: 3 seeded, then 2 and 1 as opening each one marks it
    // read.
    waitForText("全部已读（3）")
    press("小林剧场 发布了新作品"); waitForText("开箱一副降噪耳机"); back()
    waitForText("全部已读（2）")
    press("小林剧场 开播了"); waitForText("周末带货专场"); back()
    settle(); press("全部已读（1）") // once the room's loads are done
    rule.waitUntil(15_000) { !shows("全部已读") }
    // Marking all as read sets read_time on every row, including the video notification that was
    // never opened.
    assertTrue(server.db.t("notifications").values.all { it["read_time"] != null })
  }

  @Test fun updateDialogStopsAtTheEmptiedDigest() {
    // Seeds a newer version, its notes and a package digest; signIn and start then bring up the
    // update dialog.
    server.db.seed["app_version"].obj().putAll(mapOf("app_update_version" to "1.1.0", "app_update_notes" to "新增直播带货", "app_package_md5" to "0123456789abcdef0123456789abcdef"))
    // Serves a 4096-byte package under that name, each byte its index truncated to a byte.
    server.db.files["app-release.apk"] = Part("app-release.apk", "application/vnd.android.package-archive", ByteArray(4096) { it.toByte() })
    signIn(); start()
    waitForText("发现新版本 v1.1.0"); waitForText("新增直播带货")
    press("立即更新")
    // The digest's algorithm name is an emptied literal: the download stops with the error it gives.
    waitForText("MessageDigest not available")
  }

  @Test fun forcedUpdateCannotBeDismissed() {
    // With force_update set, the dialog offers no way out.
    server.db.seed["app_version"].obj().putAll(mapOf("app_force_update" to "1", "app_package_md5" to "0123456789abcdef0123456789abcdef"))
    signIn(); start()
    waitForText("发现重要版本"); waitForText("此版本为强制更新")
    // No later button, and a back press leaves the dialog up.
    assertTrue(!shows("稍后"))
    back()
    waitForText("此版本为强制更新")
  }

  @Test fun privacyConsentInitializesUmengOnce() {
    // Seeds the Umeng appkey that consent should initialise the SDK with.
    server.db.seed["app_version"].obj()["umeng_appkey"] = "5f0000000000000000000001"
    signIn(); start()
    waitForText("个人信息处理说明")
    press("暂不使用")
    rule.waitUntil(5_000) { !shows("个人信息处理说明") }
    // Declining consent leaves Umeng uninitialised.
    assertTrue(!UMConfigure.isInit)
    profile(); press("检查更新")
    // Checking for updates brings back the consent dialog, and accepting stores consent and
    // initialises Umeng with the seeded key.
    press("同意并启动")
    val prefs = context.getSharedPreferences("app_services", 0)
    assertTrue(prefs.getBoolean("privacy_consent", false))
    assertTrue(UMConfigure.isInit)
    assertEquals("5f0000000000000000000001", UMConfigure.sAppkey)
    // The next start reads the stored key and consent.
    (app as TorlarixApplication).onCreate()
    assertEquals("5f0000000000000000000001", UMConfigure.sAppkey)
  }

  // Rules the sign-in jobs rest on.

  @Test fun loginRefusalsShowTheServersMessage() {
    // Pre-accepts the agreement, so the first login tap goes straight to the server.
    context.getSharedPreferences("torlarix_preferences", 0).edit().putBoolean("agreement_accepted", true).commit()
    start()
    type("13800000002", 0); type("wrongpass", 1)
    press("登录"); waitForText("账号或密码错误")
    press("验证码登录")
    press("获取验证码")
    // Sends a code one above the shown one, wrapped to four digits, so it never matches: 4821
    // becomes 4822 and 9999 becomes 0000.
    type("%04d".format((debugCode().toInt() + 1) % 10000), 1)
    press("登录"); waitForText("验证码错误")
  }

  /**
   * A 10-digit phone keeps both login buttons and the code request disabled.
   */
  @Test fun loginFormChecks() {
    start()
    type("1380000000", 0); type("creator123", 1)
    rule.onNodeWithText("登录").assertIsNotEnabled()
    rule.onNodeWithText("支付宝登录").assertIsNotEnabled()
    press("验证码登录")
    rule.onNodeWithText("获取验证码").assertIsNotEnabled()
    // type appends, so "1" turns 1380000000 into the 11-digit 13800000001, and the code request
    // goes through.
    type("1", 0); press("获取验证码"); debugCode()
    type("123", 1)
    // A 3-digit code keeps login disabled even with a valid phone.
    rule.onNodeWithText("登录").assertIsNotEnabled()
  }

  @Test fun resetPasswordChecks() {
    start()
    press("忘记密码？")
    type("13700000000"); press("获取验证码")
    type(debugCode(), 1); type("newpass1", 2); type("newpass2", 3)
    // Mismatched new passwords keep the submit disabled.
    rule.onNodeWithText("确认修改").assertIsNotEnabled()
    type("newpass1", 3, clear = true)
    press("确认修改")
    // Once the passwords match, the server refuses the unregistered phone with its own message.
    waitForText("该手机号尚未注册")
  }
}
