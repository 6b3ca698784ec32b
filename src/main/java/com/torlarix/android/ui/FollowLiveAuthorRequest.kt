/*
 * Works like FollowAuthorRequest, but the LikeRequest built from the following flag and the uid go
 * to model.api.followLiveAuthor instead.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.LikeRequest

class FollowLiveAuthorRequest(
    private val model: SocialViewModel,
    private val uid: Long,
    private val following: Boolean,
) {
    suspend operator fun invoke() = model.api.followLiveAuthor(uid, LikeRequest(following))
}
