/*
 * Unwraps api.taxiLocation through repository.request and passes the resulting place to onResult.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.TencentPlace

suspend fun TaxiViewModel.locateAndReport(lat: Double, lng: Double, onResult: (TencentPlace?) -> Unit) {
    try {
        val place = repository.request { api.taxiLocation(lat, lng) }
        onResult(place)
    } catch (e: Exception) {
        // On failure onResult receives null, and the exception still propagates to the caller.
        onResult(null)
        throw e
    }
}
