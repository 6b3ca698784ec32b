/*
 * Callback that stores the chosen product in shared state, marking it as the one under review.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.MutableState
import com.torlarix.android.data.OrderProduct

internal class SetReviewProductAction(
    private val reviewProduct: MutableState<OrderProduct?>
) : (OrderProduct) -> Unit {
    override fun invoke(product: OrderProduct) {
        reviewProduct.value = product
    }
}
