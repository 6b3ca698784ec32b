/*
 * Store category record that maps store_category_id and cate_name to id and name, and also carries
 * pid, an optional pic and level.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class Category(
    @Json(name = "store_category_id") val id: Long = 0L,
    @Json(name = "cate_name") val name: String = "",
    val pid: Long = 0L,
    val pic: String? = null,
    val level: Int = 0,
)
