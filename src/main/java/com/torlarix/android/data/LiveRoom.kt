/*
 * Holds one live room as read from JSON with Moshi. Each JSON key in snake_case maps to a
 * camelCase property through @Json. A key missing from the JSON keeps the default listed here.
 * Some switches, such as commentsEnabled, are Ints where 1 means on, while following and the
 * notification flags are Booleans.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = false, Moshi looks for no generated adapter, so this class is read
 * through reflection.
 */
@JsonClass(generateAdapter = false)
data class LiveRoom(
    @Json(name = "room_id") val id: Long = 0,
    val uid: Long = 0,
    val title: String = "",
    @Json(name = "cover_url") val coverUrl: String? = null,
    @Json(name = "stream_url") val streamUrl: String = "",
    @Json(name = "stream_key") val streamKey: String? = null,
    @Json(name = "push_url") val pushUrl: String? = null,
    val status: Int = 0,
    @Json(name = "viewer_count") val viewers: Int = 0,
    @Json(name = "like_count") val likes: Int = 0,
    val nickname: String? = null,
    val avatar: String? = null,
    val products: List<Product> = emptyList(),
    val mode: String = "video",
    val location: String = "",
    val visibility: String = "public",
    val topic: String = "",
    val intro: String = "",
    val quality: String = "hd",
    @Json(name = "audience_anonymous") val audienceAnonymous: Int = 0,
    @Json(name = "comments_enabled") val commentsEnabled: Int = 1,
    @Json(name = "likes_enabled") val likesEnabled: Int = 1,
    val following: Boolean = false,
    @Json(name = "video_notifications") val videoNotifications: Boolean = true,
    @Json(name = "live_notifications") val liveNotifications: Boolean = true,
)
