/*
 * One cart line: cart id, product id, quantity, plus an optional SKU read from productAttr and
 * optional product details.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Quantity defaults to 1, not 0, so an item without cart_num still counts as one unit.
 */
@JsonClass(generateAdapter = false)
data class CartItem(
    @Json(name = "cart_id")    val id: Long = 0L,
    @Json(name = "product_id") val productId: Long = 0L,
    @Json(name = "cart_num")   val quantity: Int = 1,
    @Json(name = "productAttr") val sku: Sku? = null,
    val product: Product? = null,
)
