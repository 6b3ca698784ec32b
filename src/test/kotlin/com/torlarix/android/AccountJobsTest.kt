package com.torlarix.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Issue 10: the shell, sign-in, accounts, profile, notifications, update and consent, from MainActivity. */
@Config(qualifiers = "w411dp-h891dp")
class AccountJobsTest : AppJobTest() {
  private lateinit var activity: Activity
  private val home = "精选好物"
  private val app get() = context as Application
  fun dump(): String {
    val out = mutableListOf<String>()
    fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
      n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
      n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
      n.children.forEach(::walk)
    }
    rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
    return out.joinToString(" | ")
  }

  private fun start() { activity = launch() }
  private fun type(text: String, field: Int = 0, clear: Boolean = false) {
    rule.onAllNodes(hasSetTextAction())[field].apply { if (clear) performTextClearance() }.performTextInput(text); rule.waitForIdle()
  }
  private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
  private fun back() { rule.runOnIdle { (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
  private fun debugCode() = waitForText("调试验证码：").fetchSemanticsNode().config[SemanticsProperties.Text][0].text.substringAfter("：")
  private fun tab(label: String) { click(label); rule.waitUntil(5_000) { rule.onAllNodes(hasText(label) and isSelected()).fetchSemanticsNodes().isNotEmpty() } }
  private fun profile() { tab("我的"); waitForText("退出登录") }
  /** The login button while the agreement is not accepted: its prompt, then the login resumes. */
  private fun loginAgreeing() { click("登录"); click("同意并继续") }
  private fun passwordLogin(phone: String, password: String) = runCatching {
    runBlocking { AppContainer(context).run { repository.request { api.login(loginRsa.request(phone, password)) } } }
  }

  @Test fun startAndTabsFollowFeatures() {
    signIn(); start()
    waitForText(home)
    tab("逛逛"); waitForText("推荐")
    tab("创作"); waitForText("创作中心")
    tab("消息")
    profile()
    tab("首页"); waitForText(home)
  }

  @Test fun videosOffHidesVideosAndCreate() {
    server.db.seed["features"].obj()["videos"] = false
    signIn(); start()
    waitForText(home)
    rule.waitUntil(5_000) { !shows("逛逛") }
    assertTrue(!shows("创作") && shows("消息") && shows("我的"))
  }

  @Test fun passwordLoginThroughRsa() {
    start()
    type("13800000002", 0); type("creator123", 1)
    click("登录")
    waitForText("请先同意用户协议")
    click("同意并继续")
    waitForText(home)
    profile(); waitForText("小林剧场")
  }

  @Test fun smsLoginCreatesTheAccount() {
    start()
    click("验证码登录")
    type("13912345678")
    click("获取验证码")
    val code = debugCode()
    waitForText("60s")
    type(code, 1)
    loginAgreeing()
    waitForText(home)
    profile(); waitForText("用户5678")
    assertTrue(server.db.t("users").values.any { it["phone"] == "13912345678" })
  }

  /** The host's part: WeChat is installed (its package with the signature the SDK checks) and answers. */
  private fun installWechat() {
    val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature(signature)) })
  }

  /** WeChat's answer to the auth request the app sent, as the SDK reads it in WXEntryActivity. */
  private fun wechatAnswers(errCode: Int, code: String?) {
    rule.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity()?.`package` == "com.tencent.mm" || shadowOf(app).peekNextStartedActivity()?.component?.packageName == "com.tencent.mm" }
    val req = SendAuth.Req().apply { fromBundle(shadowOf(app).nextStartedActivity.extras) }
    val resp = Bundle().also { SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = req.state; transaction = req.transaction }.toBundle(it) }
    val content = "weixin://sendresp?appid=wx-stand-in"
    val sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT
    val intent = Intent(app, WXEntryActivity::class.java).putExtras(resp)
      .putExtra(ConstantsAPI.CONTENT, content).putExtra(ConstantsAPI.SDK_VERSION, sdk).putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
      .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"))
      .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
    Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
  }

  @Test fun wechatLogin() {
    start()
    click("微信登录"); click("同意并继续")
    waitForText("请先安装微信")
    installWechat()
    click("微信登录")
    wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null)
    waitForText("已取消微信登录")
    click("微信登录")
    wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1")
    waitForText(home)
    profile(); waitForText("微信用户")
  }

  @Test fun alipayLoginRunsTheSdk() {
    start()
    rule.onNode(isToggleable()).performClick()
    click("支付宝登录")
    // No Alipay app or network here: the real AuthTask answers 4000, which completeAlipayLogin refuses.
    waitForText("支付宝授权失败，请稍后重试", 60_000)
    assertNull(context.getSharedPreferences("torlarix_session", 0).getString("token", null))
  }

  @Test fun agreementPagesWhileSignedOut() {
    start()
    click("《用户协议》"); waitForText("欢迎使用本应用"); waitForText("用户协议")
    back()
    click("《隐私政策》"); waitForText("我们仅收集提供服务所需的信息")
  }

  @Test fun forgotPassword() {
    start()
    click("忘记密码？"); waitForText("找回密码")
    type("13800000002")
    click("获取验证码")
    type(debugCode(), 1); type("newpass1", 2); type("newpass1", 3)
    click("确认修改")
    waitForText("欢迎回来")
    assertTrue(passwordLogin("13800000002", "creator123").exceptionOrNull()?.message == "账号或密码错误")
    type("13800000002", 0); type("newpass1", 1)
    loginAgreeing()
    waitForText(home)
  }

  @Test fun changePasswordWithTheBoundPhone() {
    signIn("13800000002"); start()
    profile(); click("修改密码")
    waitForText("当前手机号：13800000002")
    click("获取验证码")
    rule.waitUntil(5_000) { server.db.smsCodes["13800000002"] != null }
    type(server.db.smsCodes["13800000002"]!!.first, 0); type("changed1", 1); type("changed1", 2)
    click("确认修改")
    waitForText("退出登录")
    assertTrue(passwordLogin("13800000002", "changed1").isSuccess)
  }


  @Test fun editProfile() {
    signIn(); start()
    profile(); click("个人资料"); waitForText("用户 ID：1")
    type("新昵称", 0, clear = true)
    type(server.baseUrl + "img/new-avatar.png", 1, clear = true)
    click("保存")
    waitForText("新昵称")
    assertEquals(server.baseUrl + "img/new-avatar.png", server.db.t("users")[1L]!!["avatar"])
    click("个人资料"); waitForText("new-avatar.png")
  }


  @Test fun forcedLogoutOn410000() {
    signIn(); start()
    waitForText(home)
    server.db.sessions.clear()
    click("我的")
    waitForText("欢迎回来"); waitForText("登录已过期，请重新登录")
  }


  @Test fun updateDialogStopsAtTheEmptiedDigest() {
    server.db.seed["app_version"].obj().putAll(mapOf("app_update_version" to "1.1.0", "app_update_notes" to "新增直播带货", "app_package_md5" to "0123456789abcdef0123456789abcdef"))
    server.db.files["app-release.apk"] = Part("app-release.apk", "application/vnd.android.package-archive", ByteArray(4096) { it.toByte() })
    signIn(); start()
    waitForText("发现新版本 v1.1.0"); waitForText("新增直播带货")
    click("立即更新")
    // The digest's algorithm name is an emptied literal: the download stops with the error it gives.
    waitForText("MessageDigest not available")
  }

  @Test fun forcedUpdateCannotBeDismissed() {
    server.db.seed["app_version"].obj().putAll(mapOf("app_force_update" to "1", "app_package_md5" to "0123456789abcdef0123456789abcdef"))
    signIn(); start()
    waitForText("发现重要版本"); waitForText("此版本为强制更新")
    assertTrue(!shows("稍后"))
    back()
    waitForText("此版本为强制更新")
  }

  @Test fun privacyConsentInitializesUmengOnce() {
    server.db.seed["app_version"].obj()["umeng_appkey"] = "5f0000000000000000000001"
    signIn(); start()
    waitForText("个人信息处理说明")
    click("暂不使用")
    rule.waitUntil(5_000) { !shows("个人信息处理说明") }
    profile(); click("检查更新")
    click("同意并启动")
    val prefs = context.getSharedPreferences("app_services", 0)
    assertTrue(prefs.getBoolean("privacy_consent", false))
    assertEquals("5f0000000000000000000001", UMConfigure.sAppkey)
    // The next start reads the stored key and consent.
    (app as TorlarixApplication).onCreate()
    assertEquals("5f0000000000000000000001", UMConfigure.sAppkey)
  }

  // Rules the sign-in jobs rest on.

  @Test fun loginRefusalsShowTheServersMessage() {
    context.getSharedPreferences("torlarix_preferences", 0).edit().putBoolean("agreement_accepted", true).commit()
    start()
    type("13800000002", 0); type("wrongpass", 1)
    click("登录"); waitForText("账号或密码错误")
    click("验证码登录")
    click("获取验证码"); debugCode()
    type("0000", 1)
    click("登录"); waitForText("验证码错误")
  }

  @Test fun loginFormChecks() {
    start()
    type("1380000000", 0); type("creator123", 1)
    rule.onNodeWithText("登录").assertIsNotEnabled()
    rule.onNodeWithText("支付宝登录").assertIsNotEnabled()
    click("验证码登录")
    rule.onNodeWithText("获取验证码").assertIsNotEnabled()
    type("1", 0); click("获取验证码"); debugCode()
    type("123", 1)
    rule.onNodeWithText("登录").assertIsNotEnabled()
  }

  @Test fun resetPasswordChecks() {
    start()
    click("忘记密码？")
    type("13700000000"); click("获取验证码")
    type(debugCode(), 1); type("newpass1", 2); type("newpass2", 3)
    rule.onNodeWithText("确认修改").assertIsNotEnabled()
    type("newpass1", 3, clear = true)
    click("确认修改")
    waitForText("该手机号尚未注册")
  }
}
