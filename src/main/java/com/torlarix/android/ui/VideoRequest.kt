/*
 * Forwards id to model.api.video and returns the single VideoItem envelope unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.VideoItem

internal suspend fun videoRequest(model: SocialViewModel, id: Long): ApiEnvelope<VideoItem> = model.api.video(id)
