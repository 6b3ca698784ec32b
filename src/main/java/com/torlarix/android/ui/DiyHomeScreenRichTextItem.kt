/*
 * Renders a rich-text cell from the component map, and a null map makes !! throw when the cell is
 * invoked.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class DiyHomeScreenRichTextItem(private val component: Map<String, Any?>?) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        RichText(map = component!!)
    }
}
