package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.LiveRoom

internal class UpdateLiveSettingsRequest(
    private val model: SocialViewModel,
    private val id: Long,
    private val settings: Map<String, Any>
) {
    /**
     * The map is passed through unchanged; its values are never null.
     */
    suspend operator fun invoke(): ApiEnvelope<LiveRoom> = model.api.updateLiveSettings(id, settings)
}
