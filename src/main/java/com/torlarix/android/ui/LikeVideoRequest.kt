/*
 * Wraps liked in a LikeRequest and sends it with id through model.api.likeVideo, returning that
 * envelope unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.LikeRequest

internal suspend fun likeVideoRequest(model: SocialViewModel, id: Long, liked: Boolean): ApiEnvelope<Map<String, Boolean>> =
    model.api.likeVideo(id, LikeRequest(liked))
