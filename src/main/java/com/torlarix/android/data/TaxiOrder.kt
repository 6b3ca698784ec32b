/*
 * Holds one taxi order as read from or written to JSON by Moshi, mapping snake_case keys to
 * camelCase properties through @Json names.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * No adapter is generated for this class; every property has a default, and the passenger, driver
 * and car fields may be null.
 */
@JsonClass(generateAdapter = false)
data class TaxiOrder(
    val id: Long = 0,
    @Json(name = "order_sn") val orderSn: String = "",
    val uid: Long = 0,
    @Json(name = "driver_uid") val driverUid: Long = 0,
    val origin: String = "",
    val destination: String = "",
    @Json(name = "vehicle_type") val vehicleType: String = "standard",
    @Json(name = "distance_km") val distanceKm: Double = 0.0,
    @Json(name = "estimated_price") val estimatedPrice: Double = 0.0,
    @Json(name = "final_price") val finalPrice: Double = 0.0,
    val status: Int = 0,
    @Json(name = "pay_status") val payStatus: Int = 0,
    @Json(name = "passenger_nickname") val passengerNickname: String? = null,
    @Json(name = "driver_name") val driverName: String? = null,
    @Json(name = "car_model") val carModel: String? = null,
    @Json(name = "plate_number") val plateNumber: String? = null,
)
