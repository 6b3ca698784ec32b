/*
 * Tests the data layer's parts one by one. It uses an OkHttp client with only
 * EncodedResponseInterceptor, a Moshi instance with DiyResponseJsonAdapter ahead of the reflective
 * Kotlin factory, and a Retrofit ApiService built on first use over a MockWebServer. Tests feed
 * canned server replies or JSON strings to these parts. They check what the interceptor,
 * Repository, LoginRsa, the adapter and SessionManager make of them. The server is shut down after
 * every test.
 */
package com.torlarix.android.data

import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.ByteArrayOutputStream
import java.security.KeyPairGenerator
import java.security.spec.MGF1ParameterSpec
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
  private val server = MockWebServer()
  private val client = OkHttpClient.Builder().addInterceptor(EncodedResponseInterceptor()).build()
  /**
   * Moshi tries adapters given to add before those given to addLast, so the custom adapter is
   * consulted before the reflective factory.
   */
  private val moshi = Moshi.Builder().add(DiyResponseJsonAdapter()).addLast(KotlinJsonAdapterFactory()).build()
  private val api: ApiService by lazy {
    // The base URL ends with a slash, which Retrofit requires so that relative endpoint paths
    // resolve under /javaapi/.
    Retrofit.Builder().baseUrl(server.url("/javaapi/")).client(client)
      .addConverterFactory(MoshiConverterFactory.create(moshi)).build().create(ApiService::class.java)
  }

  @After fun stop() = server.shutdown()

  /**
   * Sends one GET through the interceptor-bearing client and returns the body as it reads after
   * interception, which is what a converter would see. The path is arbitrary because the server
   * answers from its queue in order.
   */
  private fun fetch(body: String, code: Int = 200): String {
    server.enqueue(MockResponse().setResponseCode(code).setBody(body))
    return client.newCall(okhttp3.Request.Builder().url(server.url("/x")).build()).execute().body!!.string()
  }

  /**
   * Produces the encoded form the interceptor is expected to undo: raw DEFLATE with nowrap set to
   * true (no zlib header or checksum), then single-line Base64.
   */
  private fun deflate(text: String): String {
    val out = ByteArrayOutputStream()
    DeflaterOutputStream(out, Deflater(Deflater.DEFAULT_COMPRESSION, true)).use { it.write(text.toByteArray()) }
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
  }

  @Test fun interceptorInflatesEncodedPayloadsAndReportsNonJson() {
    val inner = """{"status":200,"message":"ok","data":{"count":1}}"""
    // An encode/data wrapper is replaced by the inflated inner JSON, character for character.
    assertEquals(inner, fetch("""{"encode":true,"data":"${deflate(inner)}"}"""))
    // A non-JSON body with code 200, such as a proxy's HTML page, is turned into a JSON object
    // whose status is 502.
    val page = org.json.JSONObject(fetch("<html>proxy</html>"))
    assertEquals(502, page.getInt("status"))
    // With a non-2xx code, the reported status follows the HTTP code instead of 502.
    assertEquals(503, org.json.JSONObject(fetch("down", 503)).getInt("status"))
    // When the data does not inflate, the interceptor is expected to pass the original body
    // through unchanged rather than fail.
    val bad = """{"encode":true,"data":"bm90IGRlZmxhdGU="}"""
    assertEquals(bad, fetch(bad))
  }

  @Test fun repositoryRaisesOnRefusalAndMissingData() = runBlocking {
    val repository = Repository(api)
    try {
      // A refused envelope surfaces as ApiException carrying the envelope's own status and
      // message.
      repository.request { ApiEnvelope<String>(410000, "登录已过期") }; fail()
    } catch (e: ApiException) {
      assertEquals(410000, e.status); assertEquals("登录已过期", e.message)
    }
    try {
      // A success status with null data still fails request, reported as status 500.
      // requestMessage returns only the message and so needs no data.
      repository.request { ApiEnvelope<String>(200, "ok") }; fail()
    } catch (e: ApiException) {
      assertEquals(500, e.status)
    }
    assertEquals("done", repository.requestMessage { ApiEnvelope(200, "done") })
  }

  /**
   * Generates a 2048-bit key pair and serves its public half as Base64 X.509 under
   * data.public_key. It then decrypts LoginRsa's password with the private half. Decryption only
   * succeeds if both the OAEP digest and MGF1 used SHA-256, so a mismatch in either fails the
   * test.
   */
  @Test fun loginRsaEncryptsWithOaepSha256() = runBlocking {
    val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    val key = Base64.encodeToString(pair.public.encoded, Base64.NO_WRAP)
    server.enqueue(MockResponse().setBody("""{"status":200,"message":"ok","data":{"public_key":"$key"}}"""))
    // request fetches the key from the queued reply before encrypting, and it leaves the account
    // in plain text.
    val request = LoginRsa(api, Repository(api)).request("13800000000", "secret")
    val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
    cipher.init(Cipher.DECRYPT_MODE, pair.private,
      OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
    assertEquals("secret", String(cipher.doFinal(Base64.decode(request.password, Base64.DEFAULT))))
    assertTrue(request.encrypted)
    assertEquals("13800000000", request.account)
  }

  /**
   * Covers a page wrapped in data, a bare page, a JSON string holding the page, and value given as
   * a string of JSON. Input that is not an object, such as a plain string or an array, yields an
   * empty page with id 0 instead of an error.
   */
  @Test fun diyAdapterAcceptsEachShape() {
    val adapter = moshi.adapter(DiyResponse::class.java)
    val page = """{"id":7,"title":"首页","value":{"a":{"name":"banner"}}}"""
    assertEquals(7L, adapter.fromJson("""{"data":$page}""")!!.data.id)
    assertEquals("首页", adapter.fromJson(page)!!.data.title)
    // quote makes the page a JSON string literal, so the adapter has to parse the string's
    // contents as JSON.
    assertEquals(7L, adapter.fromJson(org.json.JSONObject.quote(page))!!.data.id)
    val asString = """{"id":3,"value":${org.json.JSONObject.quote("""{"b":{"name":"goodList"}}""")}}"""
    assertEquals("goodList", adapter.fromJson(asString)!!.data.value["b"]!!["name"])
    assertEquals(0L, adapter.fromJson("\"not json\"")!!.data.id)
    assertEquals(0L, adapter.fromJson("[1]")!!.data.id)
  }

  /**
   * The token outlives the instance. A fresh SessionManager on the same context reads it back, and
   * a logout through one instance is seen by a new one.
   */
  @Test fun sessionTokenSurvivesNewInstanceAndLogoutClearsIt() {
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    SessionManager(context).login(LoginResult(token = "t1", expiresTime = 9))
    val again = SessionManager(context)
    assertEquals("t1", again.currentToken())
    assertTrue(again.isLoggedIn())
    again.logout()
    assertNull(SessionManager(context).currentToken())
    assertFalse(again.isLoggedIn())
  }
}
