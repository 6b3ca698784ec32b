/*
 * Renders a Banner as the body of a lazy grid item, passing on the component map and the product,
 * merchant and category callbacks it was built with. invoke either skips its group or calls
 * Banner, and wraps that call in a trace section while tracing is active.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class BannerSlot(
    private val component: Map<String, Any?>,
    private val onProduct: (Long) -> Unit,
    private val onMerchant: (Long) -> Unit,
    private val onCategories: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Skips only when the 0x01 bit of changed is clear, 0x10 is set and the composer allows
        // skipping.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            // Skipping leaves the content composed last time in place, so Banner is not called
            // again.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                traceEventStart(1359915026, changed, -1, "com.torlarix.android.ui.DiyHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DiyHomeScreen.kt:131)")
            Banner(
                component,
                onProduct,
                onMerchant,
                onCategories,
            )
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
