package com.torlarix.android

import android.app.Activity
import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.LoginResult
import com.torlarix.android.data.SmsLoginRequest
import com.torlarix.android.data.SmsSendRequest
import com.torlarix.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/** Jobs run from an app root under Robolectric against the stand-in backend, through the app's own code. */
@RunWith(RobolectricTestRunner::class)
abstract class AppJobTest {
  @get:Rule val rule = createEmptyComposeRule()
  lateinit var server: BackendServer
  val context: Context get() = ApplicationProvider.getApplicationContext()

  @Before fun startServer() { server = startBackend() }
  @After fun stopServer() = server.stop()

  /** Signs a phone in by SMS code through the app's data layer, as the login screen would. */
  fun signIn(phone: String = "13800000001"): LoginResult = runBlocking {
    val c = AppContainer(context)
    val code = c.repository.request { c.api.sendSms(SmsSendRequest(phone, "login")) }.debugCode!!
    c.repository.request { c.api.loginSms(SmsLoginRequest(phone, code)) }.also { c.session.login(it) }
  }

  private var launched: Activity? = null
  fun launch(name: String? = null) = launchApp(name).also { launched = it }

  /** Waits for a text to show (network replies land on other threads). */
  fun waitForText(text: String, timeout: Long = 15_000): SemanticsNodeInteraction {
    rule.waitUntil(timeout) { rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    return rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true)[0]
  }

  /** Waits until no view model of the activity is loading: the code drops a tap made meanwhile. */
  fun settle(activity: Activity? = launched) = rule.waitUntil(15_000) {
    rule.waitForIdle() // replies resume on the main looper
    loadsDone(activity!!)
  }

  /** Holds every call the server takes until the returned latch is counted down (a daemon, so a failure cannot keep the JVM alive). */
  fun holdServer(): CountDownLatch {
    val holding = CountDownLatch(1); val release = CountDownLatch(1)
    thread(isDaemon = true) { synchronized(server.db) { holding.countDown(); release.await() } }
    holding.await()
    return release
  }

  fun click(text: String) { waitForText(text); rule.onNodeWithText(text, useUnmergedTree = true).performClick(); rule.waitForIdle() }
}
