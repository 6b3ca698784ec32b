package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.torlarix.android.data.PaymentOption
import com.torlarix.android.data.StoreOrder

/**
 * Builds one order card per lazy-list index, sharing the view model and the status, keyword and
 * review-product state across every card.
 */
class ShoppingOrderItemContent(
    private val items: List<StoreOrder>,
    private val viewModel: UserViewModel,
    private val paymentOptions: State<List<PaymentOption>>,
    private val status: MutableState<String>,
    private val keyword: MutableState<String>,
    private val reviewProduct: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items, or this throws.
        val order = items[index]
        // Order actions are rebuilt only when the view model or order changes. The review-product
        // action is created once and keeps the first reviewProduct state.
        ShoppingOrderCard(
            order = order,
            paymentOptions = paymentOptions.value,
            onPay = remember(viewModel, order) { ConfirmPaymentAction(viewModel, order, status, keyword) },
            onCancel = remember(viewModel, order) { CancelOrderAction(viewModel, order, status, keyword) },
            onApplyRefund = remember(viewModel, order) { RefundOrderAction(viewModel, order) },
            onReview = remember(viewModel, order) { ReviewOrderAction(viewModel, order) },
            onRemindShipment = remember(viewModel, order) { RemindOrderAction(viewModel, order) },
            onReviewProductCodeChange = remember { SelectReviewProductAction(reviewProduct) }
        )
    }
}
