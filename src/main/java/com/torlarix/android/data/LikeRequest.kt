package com.torlarix.android.data

import com.squareup.moshi.JsonClass

/** 点赞请求体：{status:...}。 */
@JsonClass(generateAdapter = false)
data class LikeRequest(
    val status: Boolean,
)
