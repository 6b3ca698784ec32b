package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Grid item that passes the recommendation list and its three callbacks to HomeRecommendCards.
 */
internal class RecommendCardsSlot(
    private val recommendations: List<Map<String, Any?>>,
    private val onProduct: (Long) -> Unit,
    private val onMerchant: (Long) -> Unit,
    private val onCategories: () -> Unit
) {
    @Composable
    operator fun invoke(p1: LazyGridItemScope, p2: Composer, p3: Int) {
        // Skips only when the 0x01 bit of p3 is clear, 0x10 is set and the composer allows
        // skipping; otherwise the cards are composed again.
        if (p3 and 0x11 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                traceEventStart(1284176420, p3, -1, "com.torlarix.android.ui.DiyHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DiyHomeScreen.kt:156)")
            HomeRecommendCards(
                recommendations,
                onProduct,
                onMerchant,
                onCategories,
            )
            // Uses the same guard as the start call so each started trace event gets its end.
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
