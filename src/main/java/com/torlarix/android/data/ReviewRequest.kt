/*
 * Review body with three separate scores under snake_case keys; pics defaults to an empty list, so
 * it may be omitted.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ReviewRequest(
    val comment: String,
    @Json(name = "product_score") val productScore: Int,
    @Json(name = "service_score") val serviceScore: Int,
    @Json(name = "postage_score") val postageScore: Int,
    val pics: List<String> = emptyList()
)
