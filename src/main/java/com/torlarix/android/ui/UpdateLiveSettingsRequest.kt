package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.LiveRoom

private class UpdateLiveSettingsRequest(
    private val model: SocialViewModel,
    private val id: Long,
    private val settings: Map<String, Any?>
) {
    /**
     * The map is passed through unchanged, and its values may be null.
     */
    suspend operator fun invoke(): ApiEnvelope<LiveRoom> = model.api.updateLiveSettings(id, settings)
}
