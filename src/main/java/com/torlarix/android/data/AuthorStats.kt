/*
 * Per-author totals of contents, views and likes, zero when absent.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class AuthorStats(
    val contents: Long = 0,
    val views: Long = 0,
    val likes: Long = 0,
)
