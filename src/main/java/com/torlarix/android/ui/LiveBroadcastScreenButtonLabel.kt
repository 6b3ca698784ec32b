/*
 * Picks the live-screen button caption: while streaming is true it is always the end-broadcast
 * text, whatever the mode.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.LiveBroadcastScreenButtonLabel(mode: String, modeLabel: String, streaming: MutableState<Boolean>) {
    // If not streaming, mode "computer" gets the copy-computer-config caption, and any other mode
    // puts modeLabel into the start-broadcast caption.
    Text(if (streaming.value) "结束直播" else if (mode == "computer") "复制电脑推流配置" else "开始${modeLabel}直播", fontSize = 18.sp)
}
