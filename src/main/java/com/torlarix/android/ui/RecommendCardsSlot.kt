/*
 * Renders HomeRecommendCards as the body of a lazy grid item, passing the recommendation maps and
 * the product, merchant and category callbacks fixed when the slot was built. invoke either skips
 * its group or calls HomeRecommendCards, with that call bracketed by trace start and end calls
 * that run only while tracing is active.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class RecommendCardsSlot(
    private val recommendations: List<Map<String, Any?>>,
    private val onProduct: (Long) -> Unit,
    private val onMerchant: (Long) -> Unit,
    private val onCategories: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Skips only when the 0x01 bit of changed is clear, 0x10 is set and the composer allows
        // skipping; otherwise the cards are composed again.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                // The numeric key and the label are passed unchanged to traceEventStart and
                // identify this section in a trace.
                traceEventStart(1284176420, changed, -1, "com.torlarix.android.ui.DiyHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DiyHomeScreen.kt:156)")
            HomeRecommendCards(
                recommendations,
                onProduct,
                onMerchant,
                onCategories,
            )
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
