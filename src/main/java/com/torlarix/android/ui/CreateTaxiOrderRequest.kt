package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder
import com.torlarix.android.data.TencentPlace

internal suspend fun TaxiViewModel.createTaxiOrderRequest(
    origin: TencentPlace,
    destination: TencentPlace,
    vehicleType: String,
): ApiEnvelope<TaxiOrder> {
    // The request body is built by tripParams(); no fields are added here.
    return api.createTaxiOrder(tripParams(origin, destination, vehicleType))
}
