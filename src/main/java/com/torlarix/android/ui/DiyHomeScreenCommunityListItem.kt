/*
 * Renders one community-list cell in a lazy grid by handing the component config, the current
 * videos and the video callback to CommunityList.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.torlarix.android.data.VideoItem

internal class DiyHomeScreenCommunityListItem(
    private val component: Map<String, Any?>?,
    private val onVideo: (Long) -> Unit,
    private val videos: State<List<VideoItem>>
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // Reading videos.value during composition makes the cell recompose whenever the video list
        // changes.
        CommunityList(map = component!!, list = videos.value, function = onVideo)
    }
}
