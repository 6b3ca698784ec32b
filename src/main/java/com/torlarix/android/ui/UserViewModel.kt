/*
 * Holds the account and order screens' state in state flows and fills them from repository calls.
 * Most calls run inside the base class's request wrapper; third-party logins run inside the local
 * socialRequest wrapper instead. Every login path passes the returned data to the session before
 * publishing the user in profile. Alipay strings and the reset, review and password flags are
 * one-shot values that the UI reads and then clears through the consume methods. Order-list loads
 * share ordersLock, so queued loads finish in the order they were called.
 */
package com.torlarix.android.ui

import androidx.lifecycle.viewModelScope
import com.torlarix.android.data.AgreementContent
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.FeatureSettings
import com.torlarix.android.data.GroupOrder
import com.torlarix.android.data.OrderReceipt
import com.torlarix.android.data.PaymentOption
import com.torlarix.android.data.ProfileMenus
import com.torlarix.android.data.SmsSendResult
import com.torlarix.android.data.StoreOrder
import com.torlarix.android.data.User
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.net.URLDecoder
import java.util.concurrent.CancellationException

class UserViewModel(
    internal val container: AppContainer,
) : BaseViewModel(container.repository, container.session) {
    internal val api = container.api
    /**
     * Holds the running third-party login job. socialRequest's finally block compares against it
     * to tell whether its own job is still the current one.
     */
    private var socialJob: Job? = null
    /**
     * Only loadOrders takes this lock. The list refreshes in take, delete, review and cancel do
     * not wait on it.
     */
    private val ordersLock = Mutex()

    val profile = MutableStateFlow<User?>(null)
    val orders = MutableStateFlow<List<StoreOrder>>(emptyList())
    val unpaidOrders = MutableStateFlow<List<GroupOrder>>(emptyList())
    val countdown = MutableStateFlow(0)
    val smsMessage = MutableStateFlow<SmsSendResult?>(null)
    val resetSuccess = MutableStateFlow(false)
    val paymentOptions = MutableStateFlow<List<PaymentOption>>(emptyList())
    val alipayOrderInfo = MutableStateFlow<String?>(null)
    val receipt = MutableStateFlow<OrderReceipt?>(null)
    val reviewSuccess = MutableStateFlow(false)
    val profileMenus = MutableStateFlow<ProfileMenus?>(null)
    val passwordChanged = MutableStateFlow(false)
    val agreement = MutableStateFlow<AgreementContent?>(null)
    val loginOptions = MutableStateFlow(FeatureSettings())
    val alipayAuthInfo = MutableStateFlow<String?>(null)
    val socialLoading = MutableStateFlow(false)
    /**
     * Set by pay just before alipayOrderInfo is published, so it names the group that the order
     * string belongs to.
     */
    internal var alipayGroupId: Long? = null

    fun login(account: String, password: String) {
        request {
            val data = repository.request { requestLogin(account, password) }
            // The session is updated first, so anything observing profile sees the session already
            // logged in.
            session.login(data)
            profile.value = data.user
        }
    }

    fun loginSms(phone: String, code: String) {
        request {
            val data = repository.request { requestSmsLogin(phone, code) }
            session.login(data)
            profile.value = data.user
        }
    }

    fun loadLoginOptions() {
        viewModelScope.launch {
            // A failure is swallowed. loginOptions then keeps its FeatureSettings() defaults and
            // WeChat is not registered.
            runCatching { repository.request { featuresEnvelope() } }
                .onSuccess { settings ->
                    loginOptions.value = settings
                    container.wechatLogin.register(settings.wechatAppId)
                }
        }
    }

    fun loadAgreement(key: String) {
        request { agreement.value = repository.request { agreementEnvelope(key) } }
    }

    fun loginWechat() {
        socialRequest {
            // An exception from authorize or from the exchange lands in socialRequest's catch and
            // becomes the error message.
            val code = container.wechatLogin.authorize()
            val data = repository.request { requestWechatLogin(code) }
            session.login(data)
            profile.value = data.user
        }
    }

    fun startAlipayLogin() {
        socialRequest {
            val data = repository.request { fetchAlipayAuthInfo() }
            // A blank value is turned into an error, so alipayAuthInfo never carries an empty
            // string.
            if (data.authInfo.isBlank()) throw IllegalStateException("支付宝登录参数为空")
            alipayAuthInfo.value = data.authInfo
        }
    }

    fun consumeAlipayAuthInfo() {
        alipayAuthInfo.value = null
    }

    fun completeAlipayLogin(result: Map<String, String>, onSuccess: () -> Unit) {
        socialRequest { completeAlipayLoginFlow(result, onSuccess) }
    }

    // The SDK result is either a JSON object or an &-separated list of key=value pairs.
    internal fun alipayResultValues(result: Map<String, String>): Map<String, String> {
        // A missing "result" becomes "". Splitting "" gives one part with no '=', so the result is
        // an empty map.
        val raw = (result["result"] ?: "").trim()
        if (raw.startsWith("{")) {
            // Malformed JSON throws here. Keys missing from the object come back from optString as
            // "".
            val json = JSONObject(raw)
            return mapOf(
                "auth_code" to json.optString("auth_code"),
                "result_code" to json.optString("result_code"),
            )
        }
        // The split is on the first '=' only, and values are URL-decoded. For example,
        // "auth_code=A%2B1&result_code=9000&x=a=b" gives auth_code "A+1", result_code "9000" and x
        // "a=b". Parts with no key such as "=v" are dropped, and for a duplicate key toMap keeps
        // the last value.
        return raw.split('&').mapNotNull { part ->
            val index = part.indexOf('=')
            if (index <= 0) null else {
                val key = part.substring(0, index)
                val value = URLDecoder.decode(part.substring(index + 1), "UTF-8")
                key to value
            }
        }.toMap()
    }

    fun cancelSocialLogin() {
        // socialJob is nulled here, so the cancelled job's finally check fails and skips the
        // reset. This method therefore clears socialLoading itself.
        container.wechatLogin.cancel()
        socialJob?.cancel()
        socialJob = null
        socialLoading.value = false
        mutableError.value = "已取消第三方登录"
    }

    private fun socialRequest(block: suspend () -> Unit) {
        // A new call is ignored while a social login still shows as loading.
        if (socialLoading.value) return
        // Starting lazily means socialJob is assigned before the body runs. Without that, a body
        // that ends at once could reach finally while socialJob still points elsewhere, and
        // socialLoading would stay true.
        val job = viewModelScope.launch(start = CoroutineStart.LAZY) {
            socialLoading.value = true
            mutableError.value = null
            try {
                block()
            } catch (throwable: CancellationException) {
                // Cancellation is rethrown so the job ends as cancelled rather than being reported
                // as a login failure. The kotlinx CancellationException is an alias of this class.
                throw throwable
            } catch (throwable: Exception) {
                // An exception with no message falls back to the generic failure text.
                mutableError.value = throwable.message ?: "第三方登录失败"
            } finally {
                // A cancelled job must not reset the state of a newer one.
                if (socialJob === coroutineContext[Job]) {
                    socialJob = null
                    socialLoading.value = false
                }
            }
        }
        socialJob = job
        job.start()
    }

    fun sendSms(phone: String, type: String) {
        request {
            smsMessage.value = repository.request { requestSmsSend(phone, type) }
            // The countdown starts only after the send succeeds. It runs in its own coroutine, so
            // the request itself does not wait for it.
            countdown.value = 60
            viewModelScope.launch { runCountdown() }
        }
    }

    fun resetPassword(phone: String, code: String, password: String) {
        request {
            repository.requestMessage { requestResetPassword(phone, code, password) }
            resetSuccess.value = true
        }
    }

    fun consumeResetSuccess() {
        resetSuccess.value = false
    }

    fun loadProfile() {
        // A load beside the others: a tap (e.g. logout) while it runs is not dropped.
        request(concurrent = true) {
            // When logged out, this returns without touching profile or the menus.
            if (!session.isLoggedIn()) return@request
            profile.value = repository.request { userEnvelope() }
            // The session gets the fresh user before the menus are fetched. If the menus request
            // fails, profile and the session stay updated.
            session.updateUser(profile.value!!)
            profileMenus.value = repository.request { requestProfileMenus() }
        }
    }

    fun changePassword(code: String, password: String, repassword: String) {
        request {
            repository.requestMessage { changePasswordCall(password, repassword, code) }
            passwordChanged.value = true
        }
    }

    fun updateProfile(nickname: String, avatar: String) {
        request {
            profile.value = repository.request { updateUser(nickname, avatar) }
            session.updateUser(profile.value!!)
        }
    }

    fun loadOrders(status: Int?, keyword: String = "") {
        // A tab or keyword change is never dropped while another request runs: the loads queue, so
        // the latest one's lists are the ones left.
        request(concurrent = true) { ordersLock.withLock {
            if (!session.isLoggedIn()) return@request
            // Payment options are fetched first on every load. If that call fails, both lists keep
            // their old values.
            paymentOptions.value = repository.request { paymentOptionsEnvelope() }
            // A status of -2 selects the unpaid group orders. Any other value, null included,
            // loads store orders filtered by status and keyword. Whichever list was not loaded is
            // emptied.
            if (status == -2) {
                unpaidOrders.value = repository.request { unpaidOrdersEnvelope() }.list
                orders.value = emptyList()
            } else {
                orders.value = repository.request { loadStoreOrdersEnvelope(status, keyword) }.list
                unpaidOrders.value = emptyList()
            }
        } }
    }

    fun pay(groupId: Long, type: String = "balance") {
        request {
            val result = repository.request { requestPayOrder(groupId, type) }
            // Only an Alipay payment that returns a non-blank order string is handed to the UI. A
            // balance payment, or Alipay with a blank string, is treated as done and refreshes the
            // profile and the unpaid list.
            if (type == "alipay" && !result.orderInfo.isNullOrBlank()) {
                alipayGroupId = groupId
                alipayOrderInfo.value = result.orderInfo
            } else {
                // The list comes last, so the next order's pay button works as soon as it shows.
                loadProfileSilently()
                // If the profile refresh throws, this list is not refreshed.
                unpaidOrders.value = repository.request { paymentUnpaidOrdersCall() }.list
            }
        }
    }

    fun consumeAlipayOrderInfo() {
        alipayOrderInfo.value = null
    }

    fun completeAlipayPayment(resultStatus: String, status: Int?, keyword: String = "") {
        request { completeAlipayPaymentFlow(resultStatus, status, keyword) }
    }

    fun cancel(groupId: Long) {
        request {
            repository.requestMessage { cancelOrderCall(groupId) }
            // The unpaid list is refreshed only after the cancel call succeeds.
            unpaidOrders.value = repository.request { unpaidOrdersAfterCancel() }.list
        }
    }

    fun take(orderId: Long, status: Int?, keyword: String = "") {
        request {
            repository.requestMessage { takeOrder(orderId) }
            // The list is reloaded with the caller's current status and keyword, so the visible
            // tab stays consistent.
            orders.value = repository.request { fetchOrdersForTake(status, keyword) }.list
        }
    }

    fun delete(orderId: Long, status: Int?, keyword: String = "") {
        request {
            repository.requestMessage { deleteOrderEnvelope(orderId) }
            orders.value = repository.request { storeOrdersAfterDelete(status, keyword) }.list
        }
    }

    fun loadReceipt(orderId: Long) {
        request { receipt.value = repository.request { requestOrderReceipt(orderId) } }
    }

    fun review(
        orderProductId: Long,
        comment: String,
        productScore: Int,
        serviceScore: Int,
        postageScore: Int,
        status: Int?,
        keyword: String,
    ) {
        request {
            repository.requestMessage {
                requestReview(orderProductId, comment, productScore, serviceScore, postageScore)
            }
            orders.value = repository.request { fetchReviewOrders(status, keyword) }.list
            // The flag is raised only after both the review call and the list refresh succeed.
            reviewSuccess.value = true
        }
    }

    fun consumeReviewSuccess() {
        reviewSuccess.value = false
    }

    fun logout() {
        request {
            // A failed server logout is ignored. The session, profile and order lists are cleared
            // either way.
            runCatching { repository.requestMessage { requestLogout() } }
            session.logout()
            profile.value = null
            orders.value = emptyList()
            unpaidOrders.value = emptyList()
        }
    }

    /**
     * There is no login check and no wrapper here. Failures propagate to the caller's request
     * block, as in pay.
     */
    internal suspend fun loadProfileSilently() {
        profile.value = repository.request { userEnvelope() }
    }
}
