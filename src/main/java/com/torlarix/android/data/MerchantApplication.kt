/*
 * Status record of a merchant application, keyed by mer_intention_id.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * status is a bare Int defaulting to 0, while failMsg and createdAt default to null.
 */
@JsonClass(generateAdapter = false)
data class MerchantApplication(
    @Json(name = "mer_intention_id") val id: Long = 0L,
    @Json(name = "mer_name") val merchantName: String = "",
    val status: Int = 0,
    @Json(name = "fail_msg") val failMsg: String? = null,
    @Json(name = "create_time") val createdAt: String? = null,
)
