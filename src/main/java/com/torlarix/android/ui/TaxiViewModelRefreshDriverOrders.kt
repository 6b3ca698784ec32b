/*
 * Returns the envelope from the api's taxiDriverOrders call with no arguments.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

internal suspend fun TaxiViewModel.refreshDriverOrdersRequest(): ApiEnvelope<List<TaxiOrder>> =
    api.taxiDriverOrders()
