/*
 * Wraps saving one author's notification switches as a suspend function that takes no arguments.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope

class UpdateAuthorNotificationsCall(
    private val viewModel: SocialViewModel,
    private val uid: Long,
    private val video: Boolean,
    private val live: Boolean,
) : suspend () -> ApiEnvelope<Map<String, Boolean>> {
    override suspend fun invoke(): ApiEnvelope<Map<String, Boolean>> =
        viewModel.api.updateAuthorNotifications(uid, mapOf("video" to video, "live" to live))
}
