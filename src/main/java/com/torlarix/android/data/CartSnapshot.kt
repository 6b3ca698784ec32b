/*
 * Product and SKU pair without a cart id or quantity; both stay null when the response omits them.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class CartSnapshot(
    val product: Product? = null,
    @Json(name = "productAttr") val sku: Sku? = null,
)
