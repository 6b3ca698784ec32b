/*
 * Wraps the link read from the share_url JSON field.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ShareResult(
    @Json(name = "share_url") val shareUrl: String = ""
)
