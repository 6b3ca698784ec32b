/*
 * Shows the label for switching a live room's visibility.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.torlarix.android.data.LiveRoom

// ── 房间可见性标签 ────────────────────────────────────────────────────────
/** 根据房间可见性显示对应操作文字 */
@Composable
internal fun RowScope.LiveBroadcastScreenRoomLabel(currentRoom: LiveRoom?) {
    // Only the exact string "private" selects the make-public text; a null room or any other value
    // gets the private-only text.
    Text(if (currentRoom?.visibility == "private") "改为公开直播" else "设为仅自己可见")
}
