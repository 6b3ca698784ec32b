/*
 * A user profile as a Moshi JSON class; each field has a default, and the nullable ones start as
 * null.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class User(
    val uid: Long = 0,
    val account: String? = null,
    val nickname: String = "",
    val avatar: String? = null,
    val phone: String? = null,
    @Json(name = "now_money") val balance: Double = 0.0,
    val integral: Int = 0
)
