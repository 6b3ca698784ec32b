/*
 * Renders the header search cell: the non-null component map configures HeaderSearch, and a search
 * tap calls onCategories.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class DiyHomeScreenHeaderSearchItem(
    private val component: Map<String, Any?>?,
    private val onCategories: () -> Unit
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        HeaderSearch(map = component!!, onSearchClick = onCategories)
    }
}
