/*
 * Groups PreviewItem entries under one mer_id, with a pay_price amount read as a Double.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With no list key, the default empty list yields a merchant with no items.
 */
@JsonClass(generateAdapter = false)
data class PreviewMerchant(
    @Json(name = "mer_id") val merchantId: Long = 0L,
    @Json(name = "pay_price") val payPrice: Double = 0.0,
    val list: List<PreviewItem> = emptyList()
)
