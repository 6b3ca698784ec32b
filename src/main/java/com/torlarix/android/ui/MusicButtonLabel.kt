/*
 * Shows a music picker label whose text depends only on whether the shared music Uri is null.
 */
package com.torlarix.android.ui

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Music picker button label.
@Composable
internal fun RowScope.MusicButtonLabel(music: MutableState<Uri?>) {
    Text(if (music.value == null) "♫  选择音乐" else "♫  音乐已选择")
}
