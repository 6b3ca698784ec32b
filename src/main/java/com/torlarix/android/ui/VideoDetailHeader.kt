/*
 * Renders the video detail header as a full-width, 300dp-tall StreamPlayer that plays the item's
 * videoUrl.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torlarix.android.data.VideoItem

@Composable
internal fun VideoDetailHeader(item: VideoItem) {
    StreamPlayer(item.videoUrl, Modifier.fillMaxWidth().height(300.dp))
}
