/*
 * Wraps a paged list: a count plus the items of type T.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class PageResult<T>(
    val count: Long = 0,
    val list: List<T> = emptyList()
)
