/*
 * Holds two GroupData lists, banner and district, read from JSON; both default to empty.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class PointsHome(
    val banner: List<GroupData> = emptyList(),
    val district: List<GroupData> = emptyList()
)
