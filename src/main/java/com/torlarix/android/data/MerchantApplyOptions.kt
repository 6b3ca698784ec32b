/*
 * Application form choices: enabled defaults to false, and both option lists default to empty.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class MerchantApplyOptions(
    val enabled: Boolean = false,
    val categories: List<MerchantOption> = emptyList(),
    val types: List<MerchantOption> = emptyList(),
)
