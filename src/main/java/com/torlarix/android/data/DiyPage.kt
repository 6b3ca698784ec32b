/*
 * Describes one page built from components. Background color or image fields come with integer
 * flags that select them, and value maps each component key to an untyped settings map.
 */
package com.torlarix.android.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * colorPicker reads the camelCase key while backgroundColor reads color_picker, so the two are
 * decoded separately.
 */
@JsonClass(generateAdapter = false)
data class DiyPage(
    val id: Long = 0,
    val title: String = "",
    val name: String = "",
    val colorPicker: String? = null,
    @param:Json(name = "color_picker") val backgroundColor: String? = null,
    @param:Json(name = "bg_pic") val backgroundImage: String? = null,
    @param:Json(name = "bg_tab_val") val backgroundStyle: Int = 0,
    @param:Json(name = "is_bg_color") val useBackgroundColor: Int = 0,
    @param:Json(name = "is_bg_pic") val useBackgroundImage: Int = 0,
    val value: Map<String, Map<String, Any>> = emptyMap(),
    val theme: Any? = null
)
