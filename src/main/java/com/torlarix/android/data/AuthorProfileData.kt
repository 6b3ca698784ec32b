/*
 * Author page payload: the user, their contents with totals, follower count and the viewer's
 * follow and notification settings.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Absent keys fall back to defaults; both notification flags start true.
 */
@JsonClass(generateAdapter = false)
data class AuthorProfileData(
    val user: User = User(),
    val contents: List<VideoItem> = emptyList(),
    val stats: AuthorStats = AuthorStats(),
    val followers: Long = 0,
    val following: Boolean = false,
    @Json(name = "video_notifications") val videoNotifications: Boolean = true,
    @Json(name = "live_notifications") val liveNotifications: Boolean = true,
)
