/*
 * Asks the api to cancel order id and returns the envelope holding that order.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

internal suspend fun TaxiViewModel.cancelTaxiOrderRequest(id: Long): ApiEnvelope<TaxiOrder> {
    return api.cancelTaxiOrder(id)
}
