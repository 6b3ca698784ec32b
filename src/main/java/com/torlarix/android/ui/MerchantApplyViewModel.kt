/*
 * Holds merchant application screen state: load fetches form options and, when logged in, past
 * applications, while submit sends trimmed fields then refreshes that list. Both run inside the
 * base class request wrapper.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.MerchantApplication
import com.torlarix.android.data.MerchantApplyOptions
import com.torlarix.android.data.MerchantApplyRequest
import kotlinx.coroutines.flow.MutableStateFlow

class MerchantApplyViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    private val api = container.api
    val options = MutableStateFlow(MerchantApplyOptions())
    val records = MutableStateFlow<List<MerchantApplication>>(emptyList())
    val submitted = MutableStateFlow(false)

    fun load() {
        request {
            options.value = repository.request { api.merchantApplyOptions() }
            // Records stay empty when no session is logged in.
            if (session.isLoggedIn()) records.value = repository.request { api.merchantApplications() }
        }
    }

    fun submit(merchantName: String, name: String, phone: String, categoryId: Long, typeId: Long) {
        request {
            repository.request {
                api.createMerchantApplication(MerchantApplyRequest(merchantName.trim(), name.trim(), phone.trim(), categoryId, typeId))
            }
            // The list is refetched before submitted is set, so observers reacting to submitted
            // already see the refreshed list.
            records.value = repository.request { api.merchantApplications() }
            submitted.value = true
        }
    }
}
