/*
 * Groups uid, nickname and avatar with an optional Storefront and a product list, empty by
 * default.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class StorefrontData(
    val uid: Long = 0L,
    val nickname: String = "",
    val avatar: String? = null,
    val storefront: Storefront? = null,
    val products: List<Product> = emptyList(),
)
