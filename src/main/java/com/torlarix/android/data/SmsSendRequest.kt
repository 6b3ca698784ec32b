/*
 * Request body asking for an SMS code for a phone, tagged with a type string.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class SmsSendRequest(val phone: String, val type: String)
