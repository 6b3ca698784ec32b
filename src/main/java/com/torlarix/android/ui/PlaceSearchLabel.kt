/*
 * Shows a Text in a Row: the first string while loading is true, otherwise the second.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class PlaceSearchLabel(
    private val loading: Boolean,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (loading) "正在搜索..." else "搜索地点")
    }
}
