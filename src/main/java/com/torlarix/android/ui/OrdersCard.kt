/*
 * Shows a card with one row of five text buttons. Each button reports its status code to onOrders
 * when tapped.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun OrdersCard(onOrders: (Int?) -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // Each button has weight 1, which splits the row into five equal slots.
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Each label is paired with the code passed to onOrders. The first pair carries null,
            // and the explicit Pair<Int?, String> type lets that null sit in the same list as the
            // Int codes.
            listOf<Pair<Int?, String>>(null to "全部", -2 to "待付款", 0 to "待发货", 1 to "待收货", 2 to "待评价")
                .forEach { (st, title) ->
                    TextButton(onClick = { onOrders(st) }, modifier = Modifier.weight(1f)) {
                        Text(title)
                    }
                }
        }
    }
}
