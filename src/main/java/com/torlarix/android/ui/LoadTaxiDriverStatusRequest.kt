/*
 * Fetches the driver record from api.taxiDriverStatus() and passes its envelope straight back.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiDriver

internal suspend fun TaxiViewModel.loadTaxiDriverStatusRequest(): ApiEnvelope<TaxiDriver> {
    return api.taxiDriverStatus()
}
