/*
 * Renders one pending collaboration as a CreatorRecord, built from the map at the given index,
 * showing its sign-up count and role.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class DirectorPendingItem(private val items: List<Map<String, Any?>>) : @Composable (LazyItemScope, Int)
-> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val collaboration = items[index]
        CreatorRecord(
                title = text(collaboration["title"]),
                subtitle = "报名 " + `long`(collaboration["apply_count"]) + " 人 · " + text(collaboration["role_name"]),
                status = status(collaboration["status"]),
                detail = text(collaboration["description"]),
        )
    }
}
