/*
 * Fetches a page of videos for the given tab, which is passed to the service as a named argument.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.PageResult
import com.torlarix.android.data.VideoItem

internal suspend fun loadVideos(api: ApiService, tab: String): ApiEnvelope<PageResult<VideoItem>> =
    api.videos(tab = tab)
