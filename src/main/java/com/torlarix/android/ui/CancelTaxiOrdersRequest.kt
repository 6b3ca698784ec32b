/*
 * Reloads the order list through api.taxiOrders(), the same call the other list requests make.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

internal suspend fun TaxiViewModel.cancelTaxiOrdersRequest(): ApiEnvelope<List<TaxiOrder>> {
    return api.taxiOrders()
}
