/*
 * Renders a product's spec picker as a horizontal row of chips, one per SKU, above a quantity
 * stepper. A chip click writes that SKU into the caller-owned selectedSku state. The stepper's
 * requested value is clamped against the selected SKU's stock before being stored in quantity.
 * Both states are hoisted, so the caller reads the selection and count back from them.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torlarix.android.data.ProductDetail
import com.torlarix.android.data.Sku

@Composable
internal fun ProductDetailSpecSection(
    product: ProductDetail,
    selectedSku: MutableState<Sku?>,
    quantity: MutableIntState,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.padding(horizontal = 16.dp)) {
        Text("选择规格", fontWeight = FontWeight.Bold)
        LazyRow(modifier = Modifier.padding(vertical = 10.dp)) {
            // A chip shows as selected when its unique matches the current selection's; chips
            // whose stock is zero or below are disabled, so they can't be picked here.
            items(product.skus) { sku ->
                FilterChip(
                    selected = selectedSku.value?.unique == sku.unique,
                    onClick = { selectSku(sku, selectedSku) },
                    label = {
                        skuLabel(sku)
                    },
                    modifier = Modifier.padding(4.dp),
                    enabled = sku.stock > 0,
                )
            }
        }

        // With no SKU selected the upper bound is 1, so + keeps 1; with stock 5 and quantity 5, +
        // asks for 6 and 5 is stored.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("购买数量", modifier = Modifier.weight(1f))
            // Quantity is kept between 1 and the selected SKU's stock (at least 1).
            QuantitySelector(quantity.intValue, { value ->
                quantity.intValue = value.coerceIn(1, (selectedSku.value?.stock ?: 1).coerceAtLeast(1))
            })
        }
    }
}

/**
 * Replaces the selection outright, so clicking the already selected chip keeps it selected instead
 * of clearing it.
 */
private fun selectSku(sku: Sku, selectedSku: MutableState<Sku?>) {
    selectedSku.value = sku
}

@Composable
private fun skuLabel(sku: Sku) {
    Text(sku.sku)
}

// −/n/+ stepper; the caller bounds the value it gets.
@Composable
internal fun QuantitySelector(value: Int, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Minus is disabled at 1 so it never emits below 1; plus is always enabled and relies on
        // the caller's bound.
        TextButton({ onChange(value - 1) }, enabled = value > 1) { Text("−") }
        Text("$value")
        TextButton({ onChange(value + 1) }) { Text("+") }
    }
}
