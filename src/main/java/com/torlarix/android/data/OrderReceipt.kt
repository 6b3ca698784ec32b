/*
 * Holds an order receipt read from JSON; @Json maps snake_case keys, and receiptInfo and
 * deliveryInfo keep nested objects as untyped maps whose values callers must cast.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Without a generated adapter, Moshi needs a reflection adapter to build this class.
 */
@JsonClass(generateAdapter = false)
data class OrderReceipt(
    val exists: Boolean = false,
    @Json(name = "status_text") val statusText: String = "",
    @Json(name = "receipt_sn") val receiptSn: String = "",
    @Json(name = "receipt_no") val receiptNo: String? = null,
    @Json(name = "receipt_price") val receiptPrice: Double = 0.0,
    @Json(name = "order_price") val orderPrice: Double = 0.0,
    val mark: String? = null,
    @Json(name = "mer_mark") val merchantMark: String? = null,
    @Json(name = "create_time") val createdAt: String? = null,
    @Json(name = "status_time") val statusTime: String? = null,
    @Json(name = "receipt_info") val receiptInfo: Map<String, Any> = emptyMap(),
    @Json(name = "delivery_info") val deliveryInfo: Map<String, Any> = emptyMap()
)
