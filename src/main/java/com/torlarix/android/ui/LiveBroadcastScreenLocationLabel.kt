/*
 * Shows the room's location as white text in a row, or a prompt when there is none.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.torlarix.android.data.LiveRoom

// ── 位置显示标签 ───────────────────────────────────────────────────────────
/** 根据房间数据显示位置文字 */
@Composable
internal fun RowScope.LiveBroadcastScreenLocationLabel(currentRoom: LiveRoom?) {
    // A null room, a null location or a blank location all show the same prompt: ifBlank covers
    // blank text, the elvis covers both nulls.
    Text(
        text = currentRoom?.location?.ifBlank { "添加位置" } ?: "添加位置",
        color = Color.White,
    )
}
