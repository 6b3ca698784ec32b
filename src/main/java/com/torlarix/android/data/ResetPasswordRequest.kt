/*
 * Password reset body; the code property is sent under the sms_code key.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ResetPasswordRequest(
    val phone: String,
    @Json(name = "sms_code") val code: String,
    val pwd: String
)
