/*
 * Holds one content item for syncing, with JSON keys mapped to Kotlin names. Every field has a
 * default, and only syncStatus may be null.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * No generated adapter is requested.
 */
@JsonClass(generateAdapter = false)
data class WechatSyncContent(
    @Json(name = "community_id") val id: Long = 0,
    @Json(name = "is_type") val isType: Int = 1,
    val title: String = "",
    val content: String = "",
    @Json(name = "cover_url") val coverUrl: String = "",
    @Json(name = "video_link") val videoLink: String = "",
    val status: Int = 0,
    @Json(name = "is_show") val isShow: Int = 0,
    @Json(name = "sync_status") val syncStatus: String? = null
)
