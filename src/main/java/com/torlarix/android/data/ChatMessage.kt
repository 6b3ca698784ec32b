/*
 * Holds one chat log entry between a merchant and a user, with its text, type codes and creation
 * time kept as an unparsed string.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The JSON key service_log_id becomes id; type defaults to 1 and sendType to 0 when not passed.
 */
@JsonClass(generateAdapter = false)
data class ChatMessage(
    @Json(name = "service_log_id") val id: Long = 0,
    @Json(name = "mer_id") val merchantId: Long = 0,
    val uid: Long = 0,
    val msn: String = "",
    @Json(name = "msn_type") val type: Int = 1,
    @Json(name = "send_type") val sendType: Int = 0,
    @Json(name = "create_time") val createdAt: String? = null,
    @Json(name = "service_name") val serviceName: String? = null
)
