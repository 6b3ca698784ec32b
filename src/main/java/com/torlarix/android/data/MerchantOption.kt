/*
 * Merchant id and name pair; absent JSON fields fall back to defaults.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class MerchantOption(val id: Long = 0, val name: String = "")
