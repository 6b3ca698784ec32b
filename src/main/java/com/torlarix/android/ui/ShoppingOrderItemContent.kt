/*
 * Draws the card for one store order in a lazy list and wires each card action to a handler built
 * from the view model and that order. Take and delete handlers also get the shared status and
 * keyword state. The review handler gets only the shared review-product state.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.torlarix.android.data.OrderProduct
import com.torlarix.android.data.PaymentOption
import com.torlarix.android.data.StoreOrder

class ShoppingOrderItemContent(
    private val items: List<StoreOrder>,
    private val viewModel: UserViewModel,
    private val paymentOptions: State<List<PaymentOption>>,
    private val status: MutableState<Int>,
    private val keyword: MutableState<String>,
    private val reviewProduct: MutableState<OrderProduct?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val order = items[index]
        // Handlers are remembered with the view model and order as keys, so recomposition reuses
        // them until either changes; the review handler has no keys.
        ShoppingOrderCard(
            order = order,
            paymentOptions = paymentOptions.value,
            onPay = remember(viewModel, order) { PayOrderAction(viewModel, order) },
            onCancel = remember(viewModel, order) { CancelOrderAction(viewModel, order) },
            onTake = remember(viewModel, order) { TakeOrderAction(viewModel, order, status, keyword) },
            onDelete = remember(viewModel, order) { DeleteOrderAction(viewModel, order, status, keyword) },
            onReceipt = remember(viewModel, order) { LoadReceiptAction(viewModel, order) },
            onReview = remember { SetReviewProductAction(reviewProduct) }
        )
    }
}
