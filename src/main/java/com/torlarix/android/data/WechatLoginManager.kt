/*
 * Runs a WeChat sign-in that yields an authorization code. register stores the app id in shared
 * preferences and builds the SDK handle. authorize sends a SendAuth request tagged with a random
 * state, then suspends on a deferred for up to 60 seconds. handleIntent rebuilds a handle from the
 * stored id and completes that deferred when the returned state matches. The pending deferred and
 * state live in the companion, so the instance and the static callback path share them. register
 * must get a non-blank id before authorize can run.
 */
package com.torlarix.android.data

import android.content.Context
import android.content.Intent

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.UUID

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class WechatLoginManager(private val context: Context) {
    /**
     * Null until register gets a non-blank id; authorize fails while it is null.
     */
    private var api: IWXAPI? = null

    @Synchronized
    fun register(appId: String) {
        val trimmed = appId.trim()
        // A blank id drops any earlier handle instead of keeping it.
        if (trimmed.isEmpty()) {
            api = null
            return
        }
        // Persisted so handleIntent, which has no instance, can rebuild a handle from the stored
        // id.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_APP_ID, trimmed)
            .apply()
        api = WXAPIFactory.createWXAPI(context.applicationContext, trimmed, true).apply {
            registerApp(trimmed)
        }
    }

    suspend fun authorize(): String {
        val wxApi = api ?: throw IllegalStateException("微信登录配置尚未加载，请稍后重试")
        if (!wxApi.isWXAppInstalled) throw IllegalStateException("请先安装微信")
        // A completed or cancelled deferred is not active, so only a live request blocks a new
        // one.
        if (pending?.isActive == true) throw IllegalStateException("微信授权正在进行中")
        // WeChat echoes this back, and onResp ignores any response whose state differs.
        val requestState = UUID.randomUUID().toString()
        val deferred = CompletableDeferred<String>()
        // Set before sendReq so a reply arriving right away finds the matching state.
        pending = deferred
        pendingState = requestState
        val request = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = requestState
        }
        // False means WeChat was not launched, so the state is cleared and the next call can
        // proceed.
        if (!wxApi.sendReq(request)) {
            pending = null
            pendingState = null
            throw IllegalStateException("无法调起微信，请检查微信开放平台应用配置")
        }
        return try {
            // A 60_000 ms wait; a timeout is rethrown as an IllegalStateException with a retry
            // message.
            withTimeout(60_000) { deferred.await() }
        } catch (e: TimeoutCancellationException) {
            throw IllegalStateException("微信授权超时，请重试")
        } finally {
            // Clears the state only on timeout or caller cancellation, because onResp already
            // clears it after completing.
            if (!deferred.isCompleted) {
                pending = null
                pendingState = null
            }
        }
    }

    fun cancel() {
        // An awaiting authorize then ends with a CancellationException, and any late response no
        // longer matches.
        pending?.cancel()
        pending = null
        pendingState = null
    }

    companion object {
        private const val PREFERENCES = "wechat_login"
        private const val KEY_APP_ID = "app_id"
        private var pending: CompletableDeferred<String>? = null
        private var pendingState: String? = null

        fun handleIntent(context: Context, intent: Intent) {
            val appId = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_APP_ID, "")
                .orEmpty()
            if (appId.isBlank()) return
            WXAPIFactory.createWXAPI(context.applicationContext, appId, true)
                .handleIntent(intent, object : IWXAPIEventHandler {
                    override fun onReq(request: BaseReq) = Unit

                    override fun onResp(response: BaseResp) {
                        // Other response types and stale states return early, leaving the pending
                        // request untouched.
                        if (response !is SendAuth.Resp || response.state != pendingState) return
                        when (response.errCode) {
                            BaseResp.ErrCode.ERR_OK -> {
                                val code = response.code
                                // A success with an empty code is still reported as an error.
                                if (code.isNullOrBlank()) {
                                    completeError("微信授权未返回授权码")
                                } else {
                                    pending?.complete(code)
                                }
                            }
                            BaseResp.ErrCode.ERR_USER_CANCEL -> completeError("已取消微信登录")
                            else -> completeError("微信授权失败，请稍后重试")
                        }
                        // Cleared after any matching response, so the next authorize can start.
                        pending = null
                        pendingState = null
                    }
                })
        }

        private fun completeError(message: String) {
            pending?.completeExceptionally(IllegalStateException(message))
        }
    }
}
