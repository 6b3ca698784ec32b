/*
 * Describes one display group and maps "s_title" to subtitle; every field is nullable and defaults
 * to null when absent.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class GroupData(
    val name: String? = null,
    val title: String? = null,
    @Json(name = "s_title") val subtitle: String? = null,
    val pic: String? = null,
    val url: String? = null,
    val color: String? = null
)
