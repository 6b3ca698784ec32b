/*
 * Renders a section title cell configured by the component map, where a title tap calls
 * onCategories.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class DiyHomeScreenSectionTitleItem(
    private val component: Map<String, Any?>?,
    private val onCategories: () -> Unit
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        SectionTitle(map = component!!, onClick = onCategories)
    }
}
