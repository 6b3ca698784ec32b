/*
 * Holds a product's detail as decoded from JSON, mapping server keys such as product_id,
 * store_name and attrValue to Kotlin names, with nested lists of attributes, SKUs and parameters.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * No generated adapter is requested; every field has a default, so an absent key leaves 0, an
 * empty string or list, or null.
 */
@JsonClass(generateAdapter = false)
data class ProductDetail(
    @Json(name = "product_id") val id: Long = 0,
    @Json(name = "mer_id") val merchantId: Long = 0,
    @Json(name = "store_name") val name: String = "",
    @Json(name = "store_info") val subtitle: String? = null,
    val image: String? = null,
    val price: Double = 0.0,
    @Json(name = "ot_price") val originalPrice: Double = 0.0,
    val sales: Int = 0,
    val stock: Int = 0,
    @Json(name = "unit_name") val unit: String? = null,
    @Json(name = "slider_image") val sliderImages: List<String> = emptyList(),
    val attr: List<ProductAttribute> = emptyList(),
    @Json(name = "attrValue") val skus: List<Sku> = emptyList(),
    val content: String? = null,
    val params: List<ProductParameter> = emptyList()
)
