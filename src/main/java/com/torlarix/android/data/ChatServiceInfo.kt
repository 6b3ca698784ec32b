/*
 * Describes one service agent of a merchant, read from JSON keys mapped by @Json.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Nickname defaults to an empty string, while avatar may be null.
 */
@JsonClass(generateAdapter = false)
data class ChatServiceInfo(
    @Json(name = "service_id") val id: Long = 0,
    @Json(name = "mer_id") val merchantId: Long = 0,
    val nickname: String = "",
    val avatar: String? = null
)
