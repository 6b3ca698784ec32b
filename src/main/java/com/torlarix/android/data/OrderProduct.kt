/*
 * One product line of an order, mapping snake_case JSON keys such as product_num onto Kotlin
 * names, with defaults for any absent key.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class OrderProduct(
    @Json(name = "order_product_id") val id: Long = 0,
    @Json(name = "product_id") val productId: Long = 0,
    @Json(name = "product_num") val quantity: Int = 0,
    @Json(name = "product_price") val price: Double = 0.0,
    @Json(name = "total_price") val totalPrice: Double = 0.0,
    @Json(name = "cart_info") val snapshot: CartSnapshot? = null,
    @Json(name = "is_reply") val isReply: Int = 0
)
