/*
 * Sends a VideoRequest built from the four arguments plus an empty list.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.VideoRequest

suspend fun SocialViewModel.createVideoPost(
    title: String,
    videoUrl: String,
    coverUrl: String,
    content: String
) = api.createVideo(VideoRequest(title, videoUrl, coverUrl, content, emptyList()))
