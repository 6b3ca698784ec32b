/*
 * Callback cancelling an order through the view model, keyed by its group id.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.StoreOrder

internal class CancelOrderAction(private val model: UserViewModel, private val order: StoreOrder) : () -> Unit {
    override fun invoke() {
        model.cancel(order.groupId)
    }
}
