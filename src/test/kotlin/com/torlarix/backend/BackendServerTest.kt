/*
 * Runs an in-process BackendServer and points the app at it through the app_services preferences
 * before building AppContainer. It then exercises full login and listing flows through
 * container.api and container.repository. failure turns a call that should be refused into its
 * ApiException, and it fails the test if the call succeeds or throws anything else. The server is
 * stopped after each test.
 */
package com.torlarix.backend

import android.content.Context
import com.torlarix.android.data.ApiException
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.SessionManager
import com.torlarix.android.data.SmsLoginRequest
import com.torlarix.android.data.SmsSendRequest
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's own data layer (AppContainer: Retrofit, Moshi, the interceptors, LoginRsa) against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class BackendServerTest {
    private lateinit var server: BackendServer
    private lateinit var context: Context
    private lateinit var container: AppContainer

    @Before fun setUp() {
        // port 0 asks for any free port, and server.baseUrl is what the app is pointed at.
        server = BackendServer.start(port = 0)
        context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("app_services", Context.MODE_PRIVATE).edit().putString("api_base_url", server.baseUrl).commit()
        container = AppContainer(context)
    }

    @After fun tearDown() = server.stop()

    private suspend fun failure(block: suspend () -> Any?): ApiException =
        runCatching { block() }.exceptionOrNull() as? ApiException ?: throw AssertionError("expected an ApiException")

    @Test fun passwordLoginGoesThroughLoginRsa() = runBlocking {
        val api = container.api
        val repository = container.repository
        // LoginRsa fetches the server's public key and encrypts the password before the login is
        // sent.
        val result = repository.request { api.login(container.loginRsa.request("13800000002", "creator123")) }
        container.session.login(result)
        // A new SessionManager reads the token back, so login persisted it.
        assertEquals(result.token, SessionManager(context).currentToken())
        assertEquals("小林剧场", repository.request { api.user() }.nickname)
        val wrong = failure { repository.request { api.login(container.loginRsa.request("13800000002", "not-it")) } }
        assertEquals("账号或密码错误", wrong.message)
    }

    @Test fun smsLoginCreatesTheAccountOnFirstUse() = runBlocking {
        val api = container.api
        val repository = container.repository
        // Before any login, the user call is refused with the session-ending status 410000.
        assertEquals(410000, failure { repository.request { api.user() } }.status)
        // The server hands the code back in debugCode, so the test can use it.
        val code = repository.request { api.sendSms(SmsSendRequest("13912345678", "login")) }.debugCode!!
        // Builds a different four-digit code: 1234 becomes 1235, and 9999 wraps to 0000. It
        // therefore never equals the real one.
        val wrongCode = "%04d".format((code.toInt() + 1) % 10000)
        assertEquals("验证码错误", failure { repository.request { api.loginSms(SmsLoginRequest("13912345678", wrongCode)) } }.message)
        val result = repository.request { api.loginSms(SmsLoginRequest("13912345678", code)) }
        container.session.login(result)
        val user = repository.request { api.user() }
        // The first SMS login created an account for that phone, and the returned token belongs to
        // it.
        assertEquals("13912345678", user.phone)
        assertEquals(result.user.uid, user.uid)
    }

    @Test fun encodedListIsInflatedByTheInterceptor() = runBlocking {
        // A plain client with no interceptor sees the raw, still-encoded body.
        val raw = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "product/spu/lst?keyword=%E8%80%B3%E6%9C%BA").build()).execute().body!!.string()
        assertTrue(JSONObject(raw).getBoolean("encode"))
        // Through the app's client, the same list is inflated before Moshi parses it.
        val page = container.repository.request { container.api.products(mapOf("keyword" to "耳机")) }
        assertEquals(listOf("降噪蓝牙耳机"), page.list.map { it.name })
    }
}
