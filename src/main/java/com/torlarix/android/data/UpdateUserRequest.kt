/*
 * Holds a new nickname, with the avatar defaulting to an empty string.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class UpdateUserRequest(
    val nickname: String,
    val avatar: String = ""
)
