/*
 * Taxi driver profile from JSON; @Json maps real_name, car_model and plate_number to camelCase
 * names.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Unlike online, status defaults to -1 rather than 0.
 */
@JsonClass(generateAdapter = false)
data class TaxiDriver(
    val uid: Long = 0L,
    @Json(name = "real_name")
    val realName: String = "",
    val phone: String = "",
    @Json(name = "car_model")
    val carModel: String = "",
    @Json(name = "plate_number")
    val plateNumber: String = "",
    val status: Int = -1,
    val online: Int = 0,
    val reason: String = "",
)
