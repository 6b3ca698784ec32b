/*
 * Wraps a response's status code and message around an optional payload.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ApiEnvelope<T>(
    val status: Int,
    val message: String,
    val data: T? = null,
)
