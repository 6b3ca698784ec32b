/*
 * A function object that passes its item's id to onVideo when invoked.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.VideoItem

internal class VideoItemClick(
    private val onVideo: (Long) -> Unit,
    private val item: VideoItem,
) : () -> Unit {
    override fun invoke() {
        onVideo(item.id)
    }
}
