/*
 * Turns an order card's action string into a view-model call on the captured order's id.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.TaxiOrder

internal class TaxiOrderActionHandler(
    private val viewModel: TaxiViewModel,
    private val order: TaxiOrder
) : (String) -> Unit {
    override fun invoke(action: String) {
        // Any other action string is ignored.
        when (action) {
            "cancel" -> viewModel.cancel(order.id)
            "pay" -> viewModel.pay(order.id)
        }
    }
}
