/*
 * Fetches a single video by id, returning the service's envelope as is.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.VideoItem

internal suspend fun loadVideo(api: ApiService, id: Long): ApiEnvelope<VideoItem> = api.video(id)
