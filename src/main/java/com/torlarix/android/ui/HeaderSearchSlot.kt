/*
 * Renders HeaderSearch as the body of a lazy grid item, with the component map and the categories
 * callback fixed at construction. invoke skips its group when allowed and otherwise calls
 * HeaderSearch inside an optional trace section.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class HeaderSearchSlot(
    private val component: Map<String, Any?>,
    private val onCategories: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Skips only when the 0x01 bit of changed is clear, 0x10 is set and the composer allows
        // skipping.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The start and end trace calls are each checked against isTraceInProgress, so no
            // section is recorded while tracing is off.
            if (isTraceInProgress())
                traceEventStart(1646921527, changed, -1, "com.torlarix.android.ui.DiyHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DiyHomeScreen.kt:128)")
            HeaderSearch(
                component,
                onCategories,
            )
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
