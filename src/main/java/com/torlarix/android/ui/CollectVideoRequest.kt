/*
 * Invoking wraps the collected flag in LikeRequest and sends it with id to model.api.collectVideo,
 * so true and false both use this one call.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.LikeRequest

class CollectVideoRequest(
    private val model: SocialViewModel,
    private val id: Long,
    private val collected: Boolean,
) {
    suspend operator fun invoke() = model.api.collectVideo(id, LikeRequest(collected))
}
