/*
 * Returns the envelope from api.taxiDriverOrders directly, leaving success checks to the caller.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

suspend fun TaxiViewModel.fetchDriverOrders(): ApiEnvelope<List<TaxiOrder>> =
    api.taxiDriverOrders()
