/*
 * Callback paying an order's group, by group id, with the chosen payment type string.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.StoreOrder

internal class PayOrderAction(private val model: UserViewModel, private val order: StoreOrder) : (String) -> Unit {
    override fun invoke(type: String) {
        model.pay(order.groupId, type)
    }
}
