package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Content for one tab in the row. index is the item index and must be a valid index into tabs.
 */
internal class HomeTabsItemSlot(
    private val tabs: List<Map<String, Any?>>,
    private val onMerchantApply: () -> Unit,
    private val onCategories: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // If dirty has no 0x30 bits, the index is compared here: 0x20 means changed, 0x10 means
        // unchanged.
        if (dirty and 0x30 == 0)
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        // Skips only when the index is unchanged and the 0x01 bit is clear.
        if (dirty and 0x91 == 0x90) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }

        if (isTraceInProgress())
            traceEventStart(955178987, dirty, -1, "com.torlarix.android.ui.HomeTabs.<anonymous>.<anonymous>.<anonymous> (DiyHomeScreen.kt:224)")
        val label = tabs[index].section("text").string("val")
        HomeTab(
            label,
            false,
            if (label.contains("\u5165\u9a7b"))
                onMerchantApply
            else
                onCategories,
        )
        if (isTraceInProgress())
            traceEventEnd()
    }
}
