/*
 * Holds one chat conversation summary read from JSON, linking a merchant, a user and a service
 * with their names, avatars, last message, last time and unread counts.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ChatConversation(
    @Json(name = "mer_id") val merchantId: Long = 0,
    val uid: Long = 0,
    @Json(name = "service_id") val serviceId: Long = 0,
    @Json(name = "service_name") val serviceName: String? = null,
    @Json(name = "service_avatar") val serviceAvatar: String? = null,
    @Json(name = "mer_name") val merchantName: String? = null,
    @Json(name = "mer_avatar") val merchantAvatar: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    @Json(name = "last_message") val lastMessage: String? = null,
    @Json(name = "last_time") val lastTime: String? = null,
    @Json(name = "user_unread") val userUnread: Int = 0,
    @Json(name = "service_unread") val serviceUnread: Int = 0
)
