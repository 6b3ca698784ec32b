/*
 * Sign-in state: the is_sign flag, the day count from sign_num, and reward entries read from the
 * title key.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class SignInfo(
    @Json(name = "is_sign") val signed: Boolean = false,
    @Json(name = "sign_num") val continuousDays: Int = 0,
    val title: List<SignReward> = emptyList()
)
