/*
 * Maps feature flags and login options from snake_case JSON keys; videos and live default on, taxi
 * and both logins off, and the app id to empty.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class FeatureSettings(
    val videos: Boolean = true,
    val live: Boolean = true,
    val taxi: Boolean = false,
    @Json(name = "home_logo") val homeLogo: String? = null,
    @Json(name = "wechat_login") val wechatLogin: Boolean = false,
    @Json(name = "alipay_login") val alipayLogin: Boolean = false,
    @Json(name = "wechat_app_id") val wechatAppId: String = ""
)
