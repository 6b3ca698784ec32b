package com.torlarix.android.ui

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Publish button label; mentions mixing when music is chosen.
@Composable
internal fun RowScope.PublishButtonLabel(music: MutableState<Uri?>) {
    // A chosen track means the video is mixed before upload, as in mixAndUploadVideo.
    Text(if (music.value == null) "直接发布" else "合成并发布")
}
