/*
 * Fetches the driver-side order list, which is a separate call from api.taxiOrders().
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

internal suspend fun TaxiViewModel.taxiDriverOrdersRequest(): ApiEnvelope<List<TaxiOrder>> {
    return api.taxiDriverOrders()
}
