/*
 * Renders the order card at a list index and routes its actions to the view model.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torlarix.android.data.TaxiOrder

@Composable
internal fun LazyItemScope.TaxiOrderItem(index: Int, items: List<TaxiOrder>, viewModel: TaxiViewModel) {
    val order = items[index]
    // Keyed on viewModel and order, so the handler is rebuilt only when either of them changes.
    val onAction = remember(viewModel, order) { TaxiOrderActionHandler(viewModel, order) }
    TaxiOrderCard(order, onAction = onAction)
}
