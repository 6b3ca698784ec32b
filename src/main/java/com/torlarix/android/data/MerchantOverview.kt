/*
 * Summary of one merchant: its merchant and admin records plus product, order and pending-shipment
 * counts and a paid-sales total, each zero when absent.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class MerchantOverview(
    val merchant: Merchant = Merchant(),
    val admin: MerchantAdminInfo = MerchantAdminInfo(),
    @Json(name = "product_count") val productCount: Long = 0,
    @Json(name = "order_count") val orderCount: Long = 0,
    @Json(name = "pending_shipment") val pendingShipment: Long = 0,
    @Json(name = "paid_sales") val paidSales: Double = 0.0
)
