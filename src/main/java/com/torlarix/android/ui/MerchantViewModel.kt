/*
 * Holds merchant screen state as flows and runs every merchant API call through one request
 * wrapper. Each action launches in viewModelScope, toggles loading, clears the old error and
 * records a new one on failure. Login saves the returned token in the merchant session and builds
 * the overview from the login result. Logout clears the session and overview even when the server
 * call fails.
 */
package com.torlarix.android.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlarix.android.data.ApiException
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.MerchantOverview
import com.torlarix.android.data.Product
import com.torlarix.android.data.StoreOrder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MerchantViewModel(private val container: AppContainer) : ViewModel() {
    private val api = container.api
    private val repository = container.repository
    private val session = container.merchantSession

    val token: StateFlow<String?> = session.token
    val overview = MutableStateFlow<MerchantOverview?>(null)
    val products = MutableStateFlow<List<Product>>(emptyList())
    val orders = MutableStateFlow<List<StoreOrder>>(emptyList())
    val loading = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)

    fun login(account: String, password: String) = request {
        val result = repository.request { api.merchantLogin(container.loginRsa.request(account, password)) }
        session.login(result.token)
        overview.value = MerchantOverview(result.merchant, result.admin)
    }

    fun loadOverview() = request { overview.value = repository.request { api.merchantOverview() } }
    fun loadProducts() = request { products.value = repository.request { api.merchantProductList() }.list }
    fun loadOrders() = request { orders.value = repository.request { api.merchantOrderList() }.list }
    fun logout() = request {
        runCatching { repository.requestMessage { api.merchantLogout() } }
        session.logout()
        overview.value = null
    }

    private fun request(block: suspend () -> Unit) {
        // A call made while another is loading is dropped, not queued, so loadOrders during
        // loadProducts does nothing.
        if (loading.value) return
        viewModelScope.launch {
            loading.value = true
            error.value = null
            try {
                block()
            } catch (e: Exception) {
                // An exception with no message falls back to the fixed text.
                error.value = e.message ?: "网络请求失败"
                // API status 410000 ends the merchant session
                if (e is ApiException && e.status == 410000) session.logout()
            } finally {
                // Resetting in finally keeps a failed call from blocking every later request.
                loading.value = false
            }
        }
    }
}
