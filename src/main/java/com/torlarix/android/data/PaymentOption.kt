/*
 * Pairs a payment type code with its label; both default empty.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class PaymentOption(
    val type: String = "",
    val label: String = ""
)
