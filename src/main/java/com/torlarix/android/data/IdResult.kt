package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** 后端返回的 cart_id / order_id / room_id，缺省为 0。 */
@JsonClass(generateAdapter = false)
data class IdResult(
    @Json(name = "cart_id") val cartId: Long = 0,
    @Json(name = "order_id") val orderId: Long = 0,
    @Json(name = "room_id") val roomId: Long = 0,
)
