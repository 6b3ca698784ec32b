/*
 * Holds one store order read from JSON; @Json maps server keys like order_sn and orderProduct onto
 * Kotlin names, with nested products and merchant.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * No Moshi codegen adapter is generated; every property has a default, and only createdAt and
 * merchant may be null.
 */
@JsonClass(generateAdapter = false)
data class StoreOrder(
    @Json(name = "order_id")
    val id: Long = 0L,
    @Json(name = "group_order_id")
    val groupId: Long = 0L,
    @Json(name = "order_sn")
    val orderSn: String = "",
    @Json(name = "real_name")
    val realName: String = "",
    @Json(name = "user_phone")
    val userPhone: String = "",
    @Json(name = "total_num")
    val totalNum: Int = 0,
    @Json(name = "pay_price")
    val payPrice: Double = 0.0,
    @Json(name = "create_time")
    val createdAt: String? = null,
    val paid: Int = 0,
    val status: Int = 0,
    @Json(name = "orderProduct")
    val products: List<OrderProduct> = emptyList(),
    @Json(name = "mer_name")
    val merchantName: String = "",
    val merchant: Merchant? = null,
)
