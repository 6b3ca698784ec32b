/*
 * Wraps one call that asks the model's API for the place at a latitude and longitude.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TencentPlace

internal class TaxiLocationRequest(
    private val model: SocialViewModel,
    private val latitude: Double,
    private val longitude: Double
) {
    suspend operator fun invoke(): ApiEnvelope<TencentPlace> = model.api.taxiLocation(latitude, longitude)
}
