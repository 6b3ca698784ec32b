package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Content for one tab in the row. p2 is the item index and must be a valid index into tabs.
 */
internal class HomeTabsItemSlot(
    private val tabs: List<Map<String, Any?>>,
    private val onMerchantApply: () -> Unit,
    private val onCategories: () -> Unit
) {
    @Composable
    operator fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        var p4 = p4
        // If p4 has no 0x30 bits, the index is compared here: 0x20 means changed, 0x10 means
        // unchanged.
        if (p4 and 0x30 == 0)
            p4 = p4 or if (p3.changed(p2)) 0x20 else 0x10
        // Skips only when the index is unchanged and the 0x01 bit is clear.
        if (p4 and 0x91 == 0x90) {
            if (p3.skipping) {
                p3.skipToGroupEnd()
                return
            }
        }

        if (isTraceInProgress())
            traceEventStart(955178987, p4, -1, "com.torlarix.android.ui.HomeTabs.<anonymous>.<anonymous>.<anonymous> (DiyHomeScreen.kt:224)")
        val label = tabs[p2].section("text").string("val")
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
