/*
 * Reports a payment outcome: the order's id, whether it was paid, and optional order info text.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class PaymentResult(
    @Json(name = "order_id") val orderId: Long = 0,
    val paid: Boolean = false,
    @Json(name = "order_info") val orderInfo: String? = null
)
