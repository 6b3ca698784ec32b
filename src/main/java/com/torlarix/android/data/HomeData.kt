package com.torlarix.android.data

import com.squareup.moshi.JsonClass

/** banner/menu/hot 为 GroupData 列表, category 为分类列表 */
@JsonClass(generateAdapter = false)
data class HomeData(
    val banner: List<GroupData> = emptyList(),
    val menu: List<GroupData> = emptyList(),
    val hot: List<GroupData> = emptyList(),
    val category: List<Category> = emptyList(),
)
