/*
 * Body for a cart quantity update, carrying only the new quantity as cart_num.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class CartChangeRequest(
    @Json(name = "cart_num") val quantity: Int,
)
