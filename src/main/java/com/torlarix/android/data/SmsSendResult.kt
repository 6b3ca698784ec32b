/*
 * Reply to an SMS send request; debugCode stays null unless debug_code is present.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class SmsSendResult(val message: String = "", @Json(name = "debug_code") val debugCode: String? = null)
