/*
 * Holds an earnings total with its item list; missing fields default to zero and empty.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class DramaEarnings(
    val total: Double = 0.0,
    val list: List<DramaEarningItem> = emptyList()
)
