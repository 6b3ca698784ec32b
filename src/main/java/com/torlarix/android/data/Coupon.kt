/*
 * Holds one coupon decoded from JSON. Snake_case keys map onto its fields, absent keys fall back
 * to their defaults, and issue stays an untyped map.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class Coupon(
    @param:Json(name = "coupon_id") val id: Long = 0,
    val title: String = "",
    @param:Json(name = "coupon_price") val price: Double = 0.0,
    @param:Json(name = "use_min_price") val minimum: Double = 0.0,
    val issue: Map<String, Any>? = null
) {
    /** Not yet received: issue is the user's received record. */
    val isAvailable: Boolean get() = issue == null
}
