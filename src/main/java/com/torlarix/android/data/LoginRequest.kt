/*
 * Login body; encrypted marks whether password holds ciphertext, as LoginRsa sets.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class LoginRequest(
    val account: String,
    val password: String,
    val encrypted: Boolean = false,
)
