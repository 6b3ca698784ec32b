/*
 * Draws one group order as a card column: order number, each merchant's name with its product
 * rows, a total line, then action buttons. Cancel and pay both go to the view model with the group
 * order's id. Payment buttons come from observed state, so the row recomposes when the options
 * list changes; an empty list leaves only the cancel button.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlarix.android.data.GroupOrder
import com.torlarix.android.data.PaymentOption

internal class OrderCardContent(
    private val order: GroupOrder,
    private val model: UserViewModel,
    private val paymentOptions: State<List<PaymentOption>>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(order.orderSn, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // One heading per sub-order; a blank merchant name falls back to the generic shop
            // label.
            order.orders.forEach { sub ->
                Text(sub.merchantName.ifBlank { "店铺" }, modifier = Modifier.padding(top = 10.dp), fontWeight = FontWeight.Medium)
                sub.products.forEach { OrderProductRow(it) }
            }
            // Count and price come from the group order itself, not summed from the sub-orders'
            // products.
            Text("共 ${order.totalNum} 件，合计 ${money(order.payPrice)}", modifier = Modifier.padding(vertical = 8.dp), color = Color(0xFFE93323))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(
                    onClick = { model.cancel(order.id) },
                    content = { Text("取消订单") }
                )
                // One button per payment option, each passing its own type string to pay.
                paymentOptions.value.forEach { option ->
                    Button(
                        onClick = { model.pay(order.id, option.type) },
                        content = { Text(option.label) }
                    )
                }
            }
        }
    }
}
