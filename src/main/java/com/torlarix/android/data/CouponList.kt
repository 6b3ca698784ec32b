/*
 * Wraps the coupon array under key "list"; an absent list decodes as empty.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class CouponList(val list: List<Coupon> = emptyList())
