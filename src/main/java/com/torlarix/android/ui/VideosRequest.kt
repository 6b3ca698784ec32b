/*
 * Calls model.api.videos with no arguments and returns the paged VideoItem envelope unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.PageResult
import com.torlarix.android.data.VideoItem

internal suspend fun videosRequest(model: SocialViewModel): ApiEnvelope<PageResult<VideoItem>> = model.api.videos()
