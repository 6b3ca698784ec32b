/*
 * Holds one purchasable variant of a product as Moshi reads it, mapping snake_case keys such as
 * value_id and ot_price onto Kotlin names.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field has a default, so a missing key yields zero, empty or null; defaultSelected stays an
 * Int flag, not a Boolean.
 */
@JsonClass(generateAdapter = false)
data class Sku(
    @Json(name = "value_id") val id: Long = 0,
    @Json(name = "product_id") val productId: Long = 0,
    val sku: String = "",
    val stock: Int = 0,
    val price: Double = 0.0,
    @Json(name = "ot_price") val originalPrice: Double = 0.0,
    val image: String? = null,
    val unique: String = "",
    @Json(name = "is_default_select") val defaultSelected: Int = 0,
)
