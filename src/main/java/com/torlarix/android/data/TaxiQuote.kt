/*
 * Carries a trip's distance and estimated price, plus a map link and route provider that may be
 * null.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class TaxiQuote(
    @Json(name = "distance_km") val distanceKm: Double = 0.0,
    @Json(name = "estimated_price") val estimatedPrice: Double = 0.0,
    @Json(name = "map_url") val mapUrl: String? = null,
    @Json(name = "route_provider") val routeProvider: String? = null,
)
