/*
 * Merchant profile mapped from JSON, with @Json renaming snake_case keys such as mer_id and
 * care_count to Kotlin properties.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every parameter has a default: the three scores start at 5.0, and id and followers at 0.
 * experienceScore alone is nullable, and selfOperated is an Int flag.
 */
@JsonClass(generateAdapter = false)
data class Merchant(
    @Json(name = "mer_id") val id: Long = 0L,
    @Json(name = "mer_name") val name: String = "",
    @Json(name = "mer_avatar") val avatar: String? = null,
    @Json(name = "mer_banner") val banner: String? = null,
    @Json(name = "mer_info") val description: String? = null,
    @Json(name = "mer_address") val address: String? = null,
    @Json(name = "service_phone") val phone: String? = null,
    @Json(name = "product_score") val productScore: Double = 5.0,
    @Json(name = "service_score") val serviceScore: Double = 5.0,
    @Json(name = "postage_score") val postageScore: Double = 5.0,
    @Json(name = "care_count") val followers: Int = 0,
    @Json(name = "is_trader") val selfOperated: Int = 0,
    @Json(name = "experience_score") val experienceScore: Double? = null,
)
