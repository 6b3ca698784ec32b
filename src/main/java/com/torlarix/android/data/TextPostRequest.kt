/*
 * Request body: required content text and an image list, empty by default.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class TextPostRequest(
    val content: String,
    val images: List<String> = emptyList(),
)
