/*
 * A community post as a Moshi JSON class, carrying text, images, a video link, author details,
 * counters and a nested list of Product entries. Several snake_case JSON keys map to shorter
 * Kotlin names.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class VideoItem(
    @Json(name = "community_id") val id: Long = 0,
    @Json(name = "is_type") val isType: Int = 2,
    val images: List<String> = emptyList(),
    val uid: Long = 0,
    val title: String = "",
    val content: String? = null,
    @Json(name = "cover_url") val coverUrl: String? = null,
    @Json(name = "video_link") val videoUrl: String = "",
    val nickname: String? = null,
    val avatar: String? = null,
    @Json(name = "count_start") val likes: Int = 0,
    @Json(name = "count_reply") val comments: Int = 0,
    @Json(name = "count_share") val shares: Int = 0,
    val liked: Boolean = false,
    val collected: Boolean = false,
    val pv: Int = 0,
    val products: List<Product> = emptyList()
)
