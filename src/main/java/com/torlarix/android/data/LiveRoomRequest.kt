/*
 * Moshi-mapped JSON body for a live room: a title, an optional cover URL, product ids, a commerce
 * flag and five confirmation flags, with multi-word fields under snake_case keys.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only title lacks a default; every other field falls back to empty or false.
 */
@JsonClass(generateAdapter = false)
data class LiveRoomRequest(
    val title: String,
    @Json(name = "cover_url") val coverUrl: String = "",
    @Json(name = "product_ids") val productIds: List<Long> = emptyList(),
    val commerce: Boolean = false,
    @Json(name = "identity_confirmed") val identityConfirmed: Boolean = false,
    @Json(name = "products_confirmed") val productsConfirmed: Boolean = false,
    @Json(name = "script_confirmed") val scriptConfirmed: Boolean = false,
    @Json(name = "materials_confirmed") val materialsConfirmed: Boolean = false,
    @Json(name = "qualifications_confirmed") val qualificationsConfirmed: Boolean = false,
)
