/*
 * Draws the list entry at an index as a CreatorRecord built from the entry's map fields.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DramaScriptItem(
    private val items: List<*>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A non-Map entry throws ClassCastException; absent keys pass null onward.
        val item = items[index] as Map<*, *>
        CreatorRecord(
            text(item["title"]),
            "IP：" + text(item["ip_title"]),
            status(item["status"]),
            text(item["summary"]),
        )
    }
}
