/*
 * Launches each app root and waits for a text on its first screen: the consumer app's two tabs
 * after a sign-in, and each other root's login prompt.
 */
package com.torlarix.android

import org.junit.Test

class AppStartTest : AppJobTest() {
  @Test fun mainActivityShowsTheHomeTab() {
    signIn()
    launch()
    waitForText("首页")
    waitForText("我的")
  }

  @Test fun merchantAppShowsItsLogin() { launch("merchant"); waitForText("商户编号/手机号") }

  @Test fun driverAppShowsItsLogin() { launch("driver"); waitForText("登录司机账号") }

  @Test fun creatorAppShowsItsLogin() { launch("creator"); waitForText("登录后选择创作身份") }
}
