/*
 * Renders a single HomeTab with a fixed label as a lazy list item, giving it false as its second
 * argument and the onCategories callback as its action.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class HomeTabCategoriesItem(
    private val onCategories: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // For example, changed = 0x10 with skipping true skips the tab, while 0x11 (masks to 0x11)
        // or 0x20 (masks to 0) calls HomeTab again.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                traceEventStart(215512637, changed, -1, "com.torlarix.android.ui.HomeTabs.<anonymous>.<anonymous>.<anonymous> (DiyHomeScreen.kt:222)")
            HomeTab(
                "商品分类",
                false,
                onCategories,
            )
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
