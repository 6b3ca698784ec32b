/*
 * Pairs a parameter label with its list of values, both empty by default.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ProductParameter(
    val label: String = "",
    val value: List<String> = emptyList()
)
