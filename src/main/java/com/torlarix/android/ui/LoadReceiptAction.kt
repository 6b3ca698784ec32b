/*
 * Callback asking the view model to load the receipt for this order's id.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.StoreOrder

internal class LoadReceiptAction(private val model: UserViewModel, private val order: StoreOrder) : () -> Unit {
    override fun invoke() {
        model.loadReceipt(order.id)
    }
}
