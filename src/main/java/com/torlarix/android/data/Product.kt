/*
 * Maps a product JSON object onto Kotlin fields, renaming snake_case keys such as store_name to
 * name and ot_price to originalPrice.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter false, Moshi generates no adapter, so a reflective one is needed; is_show
 * stays a raw Int, not a Boolean.
 */
@JsonClass(generateAdapter = false)
data class Product(
    @Json(name = "product_id") val id: Long = 0L,
    @Json(name = "mer_id") val merchantId: Long = 0L,
    @Json(name = "store_name") val name: String = "",
    @Json(name = "store_info") val subtitle: String? = null,
    @Json(name = "cate_id") val categoryId: Long = 0L,
    val image: String? = null,
    val price: Double = 0.0,
    @Json(name = "ot_price") val originalPrice: Double = 0.0,
    val sales: Int = 0,
    val stock: Int = 0,
    @Json(name = "is_show") val isShow: Int = 0,
    @Json(name = "unit_name") val unit: String? = null,
    @Json(name = "slider_image") val sliderImages: List<String> = emptyList()
)
