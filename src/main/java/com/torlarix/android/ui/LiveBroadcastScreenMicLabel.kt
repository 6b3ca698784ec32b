/*
 * Shows a microphone toggle label that follows a shared mute state.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// ── 静音麦克风标签 ────────────────────────────────────────────────────────
/** 根据静音状态显示对应文字标签 */
@Composable
internal fun RowScope.LiveBroadcastScreenMicLabel(muted: MutableState<Boolean>) {
    // Reading muted.value here recomposes the label whenever the state flips.
    Text(if (muted.value) "恢复麦克风" else "静音麦克风")
}
