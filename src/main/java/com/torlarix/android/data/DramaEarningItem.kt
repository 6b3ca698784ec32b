/*
 * Holds one earning row; settlement_date maps to date, and absent values default to empty or zero.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class DramaEarningItem(
    @param:Json(name = "settlement_date") val date: String = "",
    val points: Double = 0.0,
    val amount: Double = 0.0
)
