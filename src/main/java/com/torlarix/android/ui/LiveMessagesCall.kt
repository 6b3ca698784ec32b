/*
 * Wraps fetching the messages of one live room as a suspend function that takes no arguments.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.LiveMessage

class LiveMessagesCall(
    private val viewModel: SocialViewModel,
    private val id: Long,
) : suspend () -> ApiEnvelope<List<LiveMessage>> {
    /**
     * The api's envelope is returned unchanged.
     */
    override suspend fun invoke(): ApiEnvelope<List<LiveMessage>> = viewModel.api.liveMessages(id)
}
