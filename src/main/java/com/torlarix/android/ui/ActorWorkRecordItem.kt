/*
 * Adds one CreatorRecord row per record map to a lazy list, passing the title, a role label
 * prefixed with 角色, the status and the reward in that order.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

internal fun LazyListScope.ActorWorkRecordItem(
    items: List<Map<String, Any?>>
) {
    items(items) { item ->
        CreatorRecord(
            text(item["title"]),
            "角色：${text(item["role_name"])}",
            status(item["status"]),
            money(money(item["reward"]))
        )
    }
}
