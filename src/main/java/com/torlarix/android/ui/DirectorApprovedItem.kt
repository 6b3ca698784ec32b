/*
 * Renders one approved applicant as a CreatorRecord, reading its nickname, title, role, status and
 * message from the map at the given index.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class DirectorApprovedItem(private val items: List<Map<String, Any?>>) : @Composable (LazyItemScope, Int)
-> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val applicant = items[index]
        CreatorRecord(
                title = text(applicant["nickname"]),
                subtitle = text(applicant["title"]) + " · " + text(applicant["role_name"]),
                status = status(applicant["status"]),
                detail = text(applicant["message"]),
        )
    }
}
