/*
 * A Moshi-mapped record of one publish attempt for a community. @Json maps the snake_case keys.
 * Missing fields fall back to zero or empty strings, and only title and updateTime may be null.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class WechatPublishRecord(
    val id: Long = 0,
    @Json(name = "community_id") val communityId: Long = 0,
    val platform: String = "",
    val status: String = "",
    val title: String? = null,
    @Json(name = "publish_id") val publishId: String = "",
    @Json(name = "article_id") val articleId: String = "",
    @Json(name = "error_message") val errorMessage: String = "",
    @Json(name = "update_time") val updateTime: String? = null,
)
