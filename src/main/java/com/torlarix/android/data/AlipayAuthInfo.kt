/*
 * Wraps the auth_info JSON string as authInfo, defaulting to empty.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class AlipayAuthInfo(
    @param:Json(name = "auth_info") val authInfo: String = "",
)
