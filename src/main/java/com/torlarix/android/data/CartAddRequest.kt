/*
 * Request body for adding a product variant to the cart; Moshi writes the Kotlin properties under
 * the snake_case keys named in each @Json annotation.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Callers may leave out productType and immediate, which then default to 0 and false.
 */
@JsonClass(generateAdapter = false)
data class CartAddRequest(
    @Json(name = "product_id")          val productId: Long,
    @Json(name = "product_attr_unique") val unique: String,
    @Json(name = "cart_num")            val quantity: Int,
    @Json(name = "product_type")        val productType: Int = 0,
    @Json(name = "is_new")              val immediate: Boolean = false,
)
