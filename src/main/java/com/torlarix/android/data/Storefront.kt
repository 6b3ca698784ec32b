/*
 * Name, avatar and description of a storefront; only name is non-null.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class Storefront(
    val name: String = "",
    val avatar: String? = null,
    val description: String? = null,
)
