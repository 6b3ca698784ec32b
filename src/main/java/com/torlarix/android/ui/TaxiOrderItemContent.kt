/*
 * Draws the card for one taxi order at a given lazy-list index, passing an action handler built
 * from the taxi view model and that order.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torlarix.android.data.TaxiOrder

class TaxiOrderItemContent(
    private val items: List<TaxiOrder>,
    private val taxiViewModel: TaxiViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val order = items[index]
        TaxiOrderCard(
            order = order,
            onAction = TaxiOrderActionHandler(taxiViewModel, order)
        )
    }
}
