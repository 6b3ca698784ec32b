package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** 请求体 {cart_id:[...]} 数组。 */
@JsonClass(generateAdapter = false)
data class IdsRequest(
    @Json(name = "cart_id") val ids: List<Long>,
)
