/*
 * Holds two lists of GroupData, menu and banner, each empty when absent.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ProfileMenus(
    val menu: List<GroupData> = emptyList(),
    val banner: List<GroupData> = emptyList()
)
