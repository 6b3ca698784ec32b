/*
 * Wraps the key string read from the public_key JSON field.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class RsaPublicKey(
    @Json(name = "public_key") val publicKey: String = ""
)
