/*
 * Login response carrying a token with the admin and merchant records.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class MerchantLoginResult(val token: String = "", val admin: MerchantAdminInfo = MerchantAdminInfo(), val merchant: Merchant = Merchant())
