/*
 * Issues the same api.taxiDriverOrders call as fetchDriverOrders and returns its envelope
 * unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

suspend fun TaxiViewModel.fetchDriverOrdersAfterOnline(): ApiEnvelope<List<TaxiOrder>> =
    api.taxiDriverOrders()
