/*
 * Carries the body for placing an order: the chosen cart entries, delivery address, payment type
 * and discount options, written with snake_case keys.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class OrderRequest(
    @Json(name = "cart_id") val cartIds: List<Long>,
    @Json(name = "address_id") val addressId: Long,
    val key: String = "",
    @Json(name = "pay_type") val payType: String = "balance",
    val mark: Map<String, String> = emptyMap(),
    @Json(name = "use_integral") val useIntegral: Boolean = false,
    @Json(name = "use_coupon") val useCoupon: List<Long> = emptyList()
)
