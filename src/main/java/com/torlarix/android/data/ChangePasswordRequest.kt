/*
 * Password change body: the new password, its repeat, and the SMS verification code sent as
 * sms_code.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * None of the fields has a default, so the caller must supply all three.
 */
@JsonClass(generateAdapter = false)
data class ChangePasswordRequest(
    val password: String,
    val repassword: String,
    @Json(name = "sms_code") val smsCode: String,
)
