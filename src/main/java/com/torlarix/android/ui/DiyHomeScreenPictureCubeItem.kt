/*
 * Renders the picture cube cell, giving PictureCube the component config plus separate callbacks
 * for product ids, merchant ids and opening categories.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class DiyHomeScreenPictureCubeItem(
    private val component: Map<String, Any?>?,
    private val onProduct: (Long) -> Unit,
    private val onMerchant: (Long) -> Unit,
    private val onCategories: () -> Unit
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        PictureCube(map = component!!, onProduct = onProduct, onMerchant = onMerchant,
            onCategories = onCategories)
    }
}
