/*
 * Holds one reply in a comment list, with its author's nickname, avatar and creation time.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The JSON key reply_id becomes id; content defaults to an empty string and the other text fields
 * to null.
 */
@JsonClass(generateAdapter = false)
data class CommentItem(
    @Json(name = "reply_id") val id: Long = 0,
    val uid: Long = 0,
    val content: String = "",
    val nickname: String? = null,
    val avatar: String? = null,
    @Json(name = "create_time") val createdAt: String? = null
)
