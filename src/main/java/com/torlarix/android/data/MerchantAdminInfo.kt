/*
 * Merchant admin account details. Only realName is renamed, from real_name, and phone defaults to
 * null.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class MerchantAdminInfo(
    val account: String = "",
    @Json(name = "real_name") val realName: String = "",
    val phone: String? = null,
)
