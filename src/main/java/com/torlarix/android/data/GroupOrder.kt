/*
 * Models a group order that holds its store orders under "orderList". Snake_case keys map to
 * Kotlin names, paid is an Int defaulting to 0, and createdAt stays a raw string.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class GroupOrder(
    @Json(name = "group_order_id") val id: Long = 0,
    @Json(name = "group_order_sn") val orderSn: String = "",
    @Json(name = "total_num") val totalNum: Int = 0,
    @Json(name = "pay_price") val payPrice: Double = 0.0,
    @Json(name = "create_time") val createdAt: String? = null,
    val paid: Int = 0,
    @Json(name = "orderList") val orders: List<StoreOrder> = emptyList()
)
