/*
 * One reward entry: a day label kept as text and its integral amount.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class SignReward(
    @Json(name = "sign_day") val day: String = "",
    @Json(name = "sign_integral") val integral: Int = 0
)
