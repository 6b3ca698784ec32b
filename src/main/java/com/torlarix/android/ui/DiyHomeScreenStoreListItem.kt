/*
 * Renders the store list cell from a plain merchant list rather than a State, so it shows the list
 * given at construction, and each tap passes StoreList's Long argument to onMerchant.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.torlarix.android.data.Merchant

internal class DiyHomeScreenStoreListItem(
    private val merchants: List<Merchant>,
    private val onMerchant: (Long) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        StoreList(list = merchants, onClick = onMerchant)
    }
}
