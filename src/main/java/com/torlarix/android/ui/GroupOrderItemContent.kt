/*
 * Draws one group order as a full-width card with 12dp horizontal and 6dp vertical padding for a
 * lazy-list row. The card's body is handed to OrderCardContent, built from the same order, view
 * model and payment-option state.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torlarix.android.data.GroupOrder
import com.torlarix.android.data.PaymentOption

class GroupOrderItemContent(
    private val items: List<GroupOrder>,
    private val viewModel: UserViewModel,
    private val paymentOptions: State<List<PaymentOption>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val order = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 6.dp)
        ) {
            with(OrderCardContent(order, viewModel, paymentOptions)) { invoke() }
        }
    }
}
