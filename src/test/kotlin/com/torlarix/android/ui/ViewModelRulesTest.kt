/*
 * Drives the real view models against a MockWebServer. Its dispatcher answers every request with
 * the current reply and records each request in seen. setUp writes the server's /javaapi/ URL into
 * the app_services preferences before building AppContainer. Each test sets reply and triggers a
 * view-model action. It then pumps the main looper with until and takes recorded requests with
 * next to check paths, headers and bodies.
 */
package com.torlarix.android.ui

import android.content.Context
import android.os.Looper
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.LoginResult
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The rules of the view-model layer: error text, session end, merchant token, toggles. */
@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {
    private val server = MockWebServer()
    private val seen = LinkedBlockingQueue<RecordedRequest>()
    /**
     * Volatile because the dispatcher reads it on the server's thread while tests assign it on the
     * test thread.
     */
    @Volatile private var reply = """{"status":200,"message":"ok","data":{}}"""
    private lateinit var container: AppContainer

    @Before fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // The request is queued before the response is returned, so next can see it while the
            // view model is still waiting.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(reply).also { seen.add(request) }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // commit rather than apply writes the URL synchronously, before AppContainer is built.
        app.getSharedPreferences("app_services", Context.MODE_PRIVATE).edit()
            .putString("api_base_url", server.url("/javaapi/").toString()).commit()
        container = AppContainer(app)
    }

    @After fun tearDown() = server.shutdown()

    // Runs the main looper until the condition holds, as the view models resume there.
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idle runs everything queued on the paused main looper. The short sleep lets work on
            // other threads, such as the HTTP call, advance between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Blocks up to ten seconds for the oldest unread request. Requests come out in the order they
     * arrived.
     */
    private fun next(): RecordedRequest = seen.poll(10, TimeUnit.SECONDS) ?: error("no request")

    @Test fun errorTextReachesTheState() {
        reply = """{"status":400,"message":"协议不存在","data":null}"""
        val vm = UserViewModel(container)
        vm.loadAgreement("nope")
        until { vm.error.value != null && !vm.loading.value }
        assertEquals("协议不存在", vm.error.value)
    }

    @Test fun sessionEndingStatusLogsOut() {
        container.session.login(LoginResult(token = "u-token"))
        reply = """{"status":410000,"message":"登录已过期","data":null}"""
        val vm = UserViewModel(container)
        vm.loadProfile()
        until { vm.error.value != null && !vm.loading.value }
        // The user call carried the user token with a Bearer prefix before the server refused it.
        assertEquals("Bearer u-token", next().getHeader("X-Token"))
        assertEquals("登录已过期", vm.error.value)
        // Status 410000 ends the session.
        assertFalse(container.session.isLoggedIn())
    }

    /**
     * The call goes out while logged out, and the login happens before the main looper is pumped.
     * The test expects the later refusal to leave the new token in place.
     */
    @Test fun refusalOfACallMadeBeforeALoginKeepsTheNewSession() {
        reply = """{"status":410000,"message":"登录已过期","data":null}"""
        val vm = UserViewModel(container)
        vm.loadAgreement("user")
        container.session.login(LoginResult(token = "new-token"))
        until { vm.error.value != null && !vm.loading.value }
        assertEquals("new-token", container.session.currentToken())
    }

    @Test fun merchantCallsCarryTheMerchantToken() {
        container.session.login(LoginResult(token = "u-token"))
        container.merchantSession.login("m-token")
        val vm = MerchantViewModel(container)
        vm.loadOverview()
        val merchant = next()
        // Merchant endpoints carry the merchant token even while a user session is also active.
        assertEquals("/javaapi/merchant-app/overview", merchant.path)
        assertEquals("Bearer m-token", merchant.getHeader("X-Token"))
        until { !vm.loading.value }
        // The call is not awaited. next blocks until its request arrives, which must carry the
        // user token again.
        UserViewModel(container).loadAgreement("terms")
        assertEquals("Bearer u-token", next().getHeader("X-Token"))
    }

    @Test fun togglesSendTheStateAskedFor() {
        val vm = SocialViewModel(container)
        vm.likeVideo(5, true)
        // The body carries the state asked for, not a flip of a stored one.
        next().let { assertEquals("/javaapi/videos/5/like", it.path); assertEquals("""{"status":true}""", it.body.readUtf8()) }
        until { !vm.loading.value }
        // Cleared so that next can only return a request made by followAuthor.
        seen.clear()
        vm.followAuthor(7, false)
        next().let { assertEquals("/javaapi/videos/author/7/follow", it.path); assertEquals("""{"status":false}""", it.body.readUtf8()) }
        until { !vm.loading.value }
    }
}
