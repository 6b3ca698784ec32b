package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** 聊天消息 */
@JsonClass(generateAdapter = false)
data class LiveMessage(
    @Json(name = "message_id") val id: Long = 0,
    val uid: Long = 0,
    val nickname: String? = null,
    val content: String = "",
    @Json(name = "create_time") val createdAt: String? = null,
)
