/*
 * A place with title, address and city; lat and lng stay strings, not numbers.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class TencentPlace(
    val id: String = "",
    val title: String = "",
    val address: String = "",
    val lat: String = "",
    val lng: String = "",
    val city: String = "",
)
