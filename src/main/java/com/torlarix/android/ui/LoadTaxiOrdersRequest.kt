/*
 * Loads the taxi order list from api.taxiOrders() and returns its envelope directly.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

internal suspend fun TaxiViewModel.loadTaxiOrdersRequest(): ApiEnvelope<List<TaxiOrder>> {
    return api.taxiOrders()
}
