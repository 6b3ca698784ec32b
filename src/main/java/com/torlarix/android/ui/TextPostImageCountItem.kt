/*
 * Shows a small gray line with the number of images in the shared list, which updates as the list
 * changes, and notes that the first image becomes the cover.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class TextPostImageCountItem(
    private val images: State<List<String>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text("已添加 ${images.value.size} 张图片，第一张将自动作为封面", color = Color.Gray, fontSize = 13.sp)
    }
}
