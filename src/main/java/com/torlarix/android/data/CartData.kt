/*
 * Cart response holding merchant groups of items, a separate fail list of items and a product
 * count, each defaulting to empty or zero.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class CartData(
    val list: List<CartGroup> = emptyList(),
    val fail: List<CartItem> = emptyList(),
    val productNumber: Int = 0,
)
