/*
 * Submits a driver application and returns the envelope holding the driver record.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiDriver

internal suspend fun TaxiViewModel.applyDriverRequest(
    name: String,
    phone: String,
    carModel: String,
    plate: String,
): ApiEnvelope<TaxiDriver> {
    return api.applyTaxiDriver(
        mapOf(
            "real_name" to name,
            "phone" to phone,
            "car_model" to carModel,
            "plate_number" to plate,
        ),
    )
}
