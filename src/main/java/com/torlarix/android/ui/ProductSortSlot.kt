/*
 * Renders a ProductSortBar for the list identified by key and wires its two callbacks to shared
 * snapshot maps. The sort callback stores the chosen sort in productSorts under key. The order
 * toggle stores the opposite of the current ascending value in productAscending. Each lambda is
 * remembered in its own replaceable group, so each one is rebuilt only when the inputs it captures
 * change.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ProductSortSlot(
    private val component: Map<String, Any?>,
    private val selectedSort: Int,
    private val ascending: Boolean,
    private val key: String,
    private val productSorts: SnapshotStateMap<String, Int>,
    private val productAscending: SnapshotStateMap<String, Boolean>
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyGridItemScope, composer: Composer, changed: Int) {
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                traceEventStart(1298631237, changed, -1, "com.torlarix.android.ui.DiyHomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DiyHomeScreen.kt:163)")
            // Callbacks are remembered and only rebuilt when their captured keys change
            composer.startReplaceableGroup(-1633490746)
            val keyChanged = composer.changed(key)
            var onSortChange = composer.rememberedValue()
            if (keyChanged || onSortChange === Composer.Empty) {
                onSortChange = { sort: Int ->
                    productSorts[key] = sort
                }
                composer.updateRememberedValue(onSortChange)
            }
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-1746271574)
            // ascending is part of this check because the toggle captures it. With ascending true,
            // the lambda stores false. A stale lambda would keep storing that old negation after
            // the value had flipped.
            val orderChanged = composer.changed(key) or composer.changed(ascending)
            var onToggleOrder = composer.rememberedValue()
            if (orderChanged || onToggleOrder === Composer.Empty) {
                onToggleOrder = {
                    productAscending[key] = !ascending
                }
                composer.updateRememberedValue(onToggleOrder)
            }
            composer.endReplaceableGroup()
            ProductSortBar(
                component,
                selectedSort,
                ascending,
                onSortChange as (Int) -> Unit,
                onToggleOrder as () -> Unit,
            )
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
