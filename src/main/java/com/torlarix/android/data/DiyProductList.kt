/*
 * Wraps the product array under key "list", defaulting to an empty list.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class DiyProductList(val list: List<Product> = emptyList())
