/*
 * Wraps a share request for one video as a suspend function that takes no arguments.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ShareResult

class ShareVideoCall(
    private val viewModel: SocialViewModel,
    private val id: Long,
) : suspend () -> ApiEnvelope<ShareResult> {
    /**
     * The video id is fixed at construction.
     */
    override suspend fun invoke(): ApiEnvelope<ShareResult> = viewModel.api.shareVideo(id)
}
