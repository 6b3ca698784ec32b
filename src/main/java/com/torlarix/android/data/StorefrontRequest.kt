/*
 * Storefront fields to serialize: name must be given, avatar and description default to empty.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class StorefrontRequest(
    val name: String,
    val avatar: String = "",
    val description: String = "",
)
