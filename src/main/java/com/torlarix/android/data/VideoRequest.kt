package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class VideoRequest(
    val title: String,
    val videoUrl: String,
    val coverUrl: String,
    val content: String,
    val images: List<String> = emptyList(),
)
