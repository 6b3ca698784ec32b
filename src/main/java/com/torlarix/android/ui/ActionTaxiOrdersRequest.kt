/*
 * Fetches the taxi order list through api.taxiOrders() and returns its envelope untouched.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

internal suspend fun TaxiViewModel.actionTaxiOrdersRequest(): ApiEnvelope<List<TaxiOrder>> {
    return api.taxiOrders()
}
