/*
 * Requests payment with one type, defaulting to balance when unset.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class PayRequest(
    val type: String = "balance"
)
