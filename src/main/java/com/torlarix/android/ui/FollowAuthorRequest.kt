/*
 * Invoking wraps the following flag in LikeRequest and sends it with uid to
 * model.api.followAuthor, so true and false both use this one call.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.LikeRequest

class FollowAuthorRequest(
    private val model: SocialViewModel,
    private val uid: Long,
    private val following: Boolean,
) {
    suspend operator fun invoke() = model.api.followAuthor(uid, LikeRequest(following))
}
