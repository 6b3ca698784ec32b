/*
 * Carries only the integral value returned for a sign-in, default 0.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class SignResult(
    val integral: Int = 0
)
