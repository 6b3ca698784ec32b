/*
 * Merchant application body in which no field has a default. merchantName, categoryId and typeId
 * map to mer_name, merchant_category_id and mer_type_id.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class MerchantApplyRequest(
    @Json(name = "mer_name") val merchantName: String,
    val name: String,
    val phone: String,
    @Json(name = "merchant_category_id") val categoryId: Long,
    @Json(name = "mer_type_id") val typeId: Long,
)
