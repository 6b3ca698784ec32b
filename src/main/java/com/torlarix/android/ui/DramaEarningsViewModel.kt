/*
 * Exposes drama earnings as observable state, replaced by load after a fetch through the
 * repository.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiService
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.DramaEarnings
import kotlinx.coroutines.flow.MutableStateFlow

class DramaEarningsViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    private val api: ApiService = container.api
    val earnings = MutableStateFlow(DramaEarnings())

    fun load() {
        // Earnings keeps its prior value until the fetch returns.
        request { earnings.value = repository.request { api.dramaEarnings() } }
    }
}
