/*
 * Parsed login reply with a token, two expiry values and user; every field has a default.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class LoginResult(
    val token: String = "",
    val exp: Long = 0,
    @Json(name = "expires_time") val expiresTime: Long = 0,
    val user: User = User(),
)
