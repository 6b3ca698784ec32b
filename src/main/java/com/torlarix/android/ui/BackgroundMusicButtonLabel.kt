/*
 * Renders a white text label whose wording shows whether background music has been chosen.
 */
package com.torlarix.android.ui

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.BackgroundMusicButtonLabel(music: MutableState<Uri?>) {
    // A null Uri selects the not-chosen wording, and any non-null Uri selects the chosen wording.
    Text(
        text = if (music.value == null) "选择背景音乐" else "音乐已选择",
        color = Color.White,
    )
}
