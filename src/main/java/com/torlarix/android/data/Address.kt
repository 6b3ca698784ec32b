/*
 * Holds one address read from JSON: each named part comes with a numeric id, and the default flag
 * is an Int rather than a Boolean.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class Address(
    @param:Json(name = "address_id") val id: Long = 0,
    @param:Json(name = "real_name") val realName: String = "",
    val phone: String = "",
    val province: String = "",
    @param:Json(name = "province_id") val provinceId: Long = 0,
    val city: String = "",
    @param:Json(name = "city_id") val cityId: Long = 0,
    val district: String = "",
    @param:Json(name = "district_id") val districtId: Long = 0,
    val street: String? = null,
    @param:Json(name = "street_id") val streetId: Long = 0,
    val detail: String = "",
    @param:Json(name = "is_default") val default: Int = 0,
) {
    /**
     * Joins the parts in order with no separators, and a null street adds nothing; for example,
     * province A, city B, district C and detail D give ABCD.
     */
    val fullText: String get() = "$province$city$district${street ?: ""}$detail"
}
