/*
 * Checkout preview with a key, the payable total, the item count, an optional address and
 * per-merchant groups read from the order_info key.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class OrderPreview(
    val key: String = "",
    @Json(name = "pay_price") val payPrice: Double = 0.0,
    @Json(name = "total_num") val totalNum: Int = 0,
    val address: Address? = null,
    @Json(name = "order_info") val merchants: List<PreviewMerchant> = emptyList()
)
