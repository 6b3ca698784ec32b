/*
 * Carries the upload token, object key, post address and resulting file address; every field is
 * required, with no defaults.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class QiniuCredential(
    val token: String,
    val key: String,
    @Json(name = "upload_url") val uploadUrl: String,
    @Json(name = "file_url") val fileUrl: String,
    @Json(name = "expires_at") val expiresAt: Long
)
