/*
 * Wraps AppTopBar as a lazy-list item with a fixed title and passes onBack through to it.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TextPostTopBarItem(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        AppTopBar("发布图文", onBack)
    }
}
