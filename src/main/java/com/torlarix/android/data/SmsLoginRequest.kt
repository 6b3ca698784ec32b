/*
 * Request body for logging in with a phone number and SMS code.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * spread stays null and userType stays app unless the caller passes other values.
 */
@JsonClass(generateAdapter = false)
data class SmsLoginRequest(val phone: String, @Json(name = "sms_code") val code: String, val spread: Long? = null, @Json(name = "user_type") val userType: String = "app")
