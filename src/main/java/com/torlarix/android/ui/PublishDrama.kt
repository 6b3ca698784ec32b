/*
 * Builds a VideoRequest from the title, video URL, cover URL and content, with an empty list last,
 * and submits it to create a drama.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.IdResult
import com.torlarix.android.data.VideoRequest

internal suspend fun publishDrama(
    api: ApiService,
    title: String,
    videoUrl: String,
    coverUrl: String,
    content: String,
): ApiEnvelope<IdResult> = api.createDrama(
    VideoRequest(
        title,
        videoUrl,
        coverUrl,
        content,
        emptyList(),
    ),
)
