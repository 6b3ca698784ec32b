/*
 * Maps one JSON entry holding a cart id, count, Product and Sku, renaming cart_num to quantity and
 * productAttr to sku.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Product and sku are nullable, so callers must handle entries that lack them.
 */
@JsonClass(generateAdapter = false)
data class PreviewItem(
    @Json(name = "cart_id") val cartId: Long = 0L,
    @Json(name = "cart_num") val quantity: Int = 0,
    val product: Product? = null,
    @Json(name = "productAttr") val sku: Sku? = null
)
