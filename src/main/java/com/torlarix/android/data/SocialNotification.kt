/*
 * Describes one social notification as Moshi reads it, renaming notification_id, author_uid,
 * target_id, read_time and create_time to Kotlin names.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Times stay raw strings; readTime, createdAt, nickname and avatar may be null.
 */
@JsonClass(generateAdapter = false)
data class SocialNotification(
    @Json(name = "notification_id") val id: Long = 0,
    @Json(name = "author_uid") val authorUid: Long = 0,
    val type: String = "",
    @Json(name = "target_id") val targetId: Long = 0,
    val title: String = "",
    val content: String = "",
    val nickname: String? = null,
    val avatar: String? = null,
    @Json(name = "read_time") val readTime: String? = null,
    @Json(name = "create_time") val createdAt: String? = null,
)
