/*
 * Cart items grouped under one merchant, with the merchant's id and name read from mer_id and
 * mer_name.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * When mer_name is absent, merchantName falls back to a fixed placeholder string rather than an
 * empty one.
 */
@JsonClass(generateAdapter = false)
data class CartGroup(
    @Json(name = "mer_id")   val merchantId: Long = 0L,
    @Json(name = "mer_name") val merchantName: String = "店铺",
    val list: List<CartItem> = emptyList(),
)
