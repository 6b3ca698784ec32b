/*
 * Passes order id and the action string to the api unchanged, so any value goes through as given.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

internal suspend fun TaxiViewModel.taxiDriverActionRequest(id: Long, action: String): ApiEnvelope<TaxiOrder> {
    return api.taxiDriverAction(id, action)
}
