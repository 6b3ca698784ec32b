/*
 * Pairs attr_name with attr_values; both stay plain strings, empty when missing.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ProductAttribute(
    @Json(name = "attr_name") val name: String = "",
    @Json(name = "attr_values") val values: String = ""
)
