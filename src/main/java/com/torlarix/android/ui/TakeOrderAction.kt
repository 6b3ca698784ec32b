/*
 * Callback that calls take on the view model for this order id, with status and keyword read at
 * invoke time.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.MutableState
import com.torlarix.android.data.StoreOrder

internal class TakeOrderAction(private val model: UserViewModel, private val order: StoreOrder, private val status: MutableState<Int>, private val keyword: MutableState<String>) : () -> Unit {
    override fun invoke() {
        model.take(order.id, status.value, keyword.value)
    }
}
