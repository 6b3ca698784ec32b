/*
 * Renders the menus cell by passing the component config and its callbacks to Menus, with
 * taxiEnabled deciding whether the taxi entry is shown.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class DiyHomeScreenMenusItem(
    private val component: Map<String, Any?>?,
    private val onCategories: () -> Unit,
    private val taxiEnabled: Boolean,
    private val onTaxi: () -> Unit,
    private val onMerchantApply: () -> Unit
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // Menus receives onMerchantApply under the name onSettledClick, and component must be
        // non-null or !! throws.
        Menus(
            config = component!!,
            onClick = onCategories,
            showTaxi = taxiEnabled,
            onTaxiClick = onTaxi,
            onSettledClick = onMerchantApply
        )
    }
}
