/*
 * Carries address fields to be sent as JSON, with snake_case keys, and allows a null id, unlike
 * Address.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Callers must pass id, name, phone, province, city, district, detail and default; the remaining
 * fields default to zero, an empty street or "0" coordinate strings.
 */
@JsonClass(generateAdapter = false)
data class AddressRequest(
    @param:Json(name = "address_id") val id: Long?,
    @param:Json(name = "real_name") val realName: String,
    val phone: String,
    val province: String,
    @param:Json(name = "province_id") val provinceId: Long = 0,
    val city: String,
    @param:Json(name = "city_id") val cityId: Long = 0,
    val district: String,
    @param:Json(name = "district_id") val districtId: Long = 0,
    val street: String = "",
    @param:Json(name = "street_id") val streetId: Long = 0,
    val detail: String,
    @param:Json(name = "post_code") val postCode: Int = 0,
    val longitude: String = "0",
    val latitude: String = "0",
    @param:Json(name = "is_default") val default: Int,
)
