/*
 * One city's id, name, letter and pinyin, each a defaulted string.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class TencentCity(
    val id: String = "",
    val name: String = "",
    val letter: String = "",
    val pinyin: String = "",
)
