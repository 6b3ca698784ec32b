/*
 * Returns the driver-status envelope from api.taxiDriverStatus without unwrapping it.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiDriver

suspend fun TaxiViewModel.fetchDriverStatus(): ApiEnvelope<TaxiDriver> =
    api.taxiDriverStatus()
