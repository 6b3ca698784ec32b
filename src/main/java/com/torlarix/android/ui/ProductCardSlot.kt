/*
 * Renders a ProductCard for one product as a lazy grid item, with a click handler that calls
 * onProduct with that product's id. The handler is cached in the composer's remembered slot and
 * rebuilt only when the callback or product changes. As a result, recompositions with the same
 * inputs hand ProductCard the same lambda instance.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.torlarix.android.data.Product

internal class ProductCardSlot(
    private val product: Product,
    private val onProduct: (Long) -> Unit
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyGridItemScope, composer: Composer, changed: Int) {
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                traceEventStart(1591364323, changed, -1, "com.torlarix.android.ui.DiyHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DiyHomeScreen.kt:176)")
            // Click handler is remembered until the callback or product changes
            composer.startReplaceableGroup(-1633490746)
            // The non-short-circuit or makes both changed calls run on every pass, which keeps the
            // composer's stored values for both inputs in step.
            val inputsChanged = composer.changed(onProduct) or composer.changedInstance(product)
            var onClick = composer.rememberedValue()
            if (inputsChanged || onClick === Composer.Empty) {
                onClick = {
                    onProduct(product.id)
                }
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceableGroup()
            ProductCard(product, onClick as () -> Unit,
            )
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
