/*
 * A Moshi-mapped status for one sync platform. Missing fields default to false or empty strings.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class WechatSyncAccount(
    val platform: String = "",
    val name: String = "",
    val configured: Boolean = false,
    val supported: Boolean = false,
    val authorized: Boolean = false,
    val message: String = "",
)
