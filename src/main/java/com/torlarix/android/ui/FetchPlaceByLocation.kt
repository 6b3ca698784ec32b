/*
 * Looks up a place for a latitude/longitude pair through api.taxiLocation and returns the raw
 * envelope.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TencentPlace

suspend fun TaxiViewModel.fetchPlaceByLocation(lat: Double, lng: Double): ApiEnvelope<TencentPlace> =
    api.taxiLocation(lat, lng)
