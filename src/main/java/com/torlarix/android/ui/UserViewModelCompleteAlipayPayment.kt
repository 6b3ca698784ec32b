/*
 * Finishes an Alipay payment by syncing the pending group, waiting one second, then reloading
 * orders and the profile.
 */
package com.torlarix.android.ui

import kotlinx.coroutines.delay

internal suspend fun UserViewModel.completeAlipayPaymentFlow(resultStatus: String, status: Int?, keyword: String) {
    // Any other Alipay result status means the payment did not go through
    if (resultStatus !in setOf("9000", "8000", "6004")) {
        this.alipayGroupId = null
        return
    }
    // With no pending group there is nothing to sync.
    val groupId = alipayGroupId ?: return
    repository.request { syncPaymentCall(groupId) }
    alipayGroupId = null
    delay(1_000)
    // Status -2 loads the unpaid list and empties the store list; any other status does the
    // reverse.
    if (status == -2) {
        unpaidOrders.value = repository.request { requestUnpaidOrders() }.list
        orders.value = emptyList()
    } else {
        orders.value = repository.request { storeOrdersCall(status, keyword) }.list
        unpaidOrders.value = emptyList()
    }
    loadProfileSilently()
}
