package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiQuote
import com.torlarix.android.data.TencentPlace

/**
 * vehicleType is not checked here; tripParams() builds the body and the quote envelope comes back
 * unchanged.
 */
internal suspend fun TaxiViewModel.quoteRequest(
    origin: TencentPlace,
    destination: TencentPlace,
    vehicleType: String,
): ApiEnvelope<TaxiQuote> =
    api.taxiQuote(tripParams(origin, destination, vehicleType))
