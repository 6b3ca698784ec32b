/*
 * Wraps posting one text message to a live room as a suspend function that takes no arguments.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.MessageRequest

class SendLiveMessageCall(
    private val viewModel: SocialViewModel,
    private val id: Long,
    private val content: String,
) : suspend () -> ApiEnvelope<String> {
    /**
     * The text is sent inside a MessageRequest body.
     */
    override suspend fun invoke(): ApiEnvelope<String> = viewModel.api.sendLiveMessage(id, MessageRequest(content))
}
