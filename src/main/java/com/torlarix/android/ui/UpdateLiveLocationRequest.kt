/*
 * Saves a place as the live room's location by sending a one-entry settings map through the
 * model's API.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.LiveRoom
import com.torlarix.android.data.TencentPlace

internal class UpdateLiveLocationRequest(
    private val model: SocialViewModel,
    private val id: Long,
    private val place: TencentPlace
) {
    suspend operator fun invoke(): ApiEnvelope<LiveRoom> {
        // A blank city falls back to the place title.
        val location = place.city.ifBlank { place.title }
        return model.api.updateLiveSettings(id, mapOf("location" to location))
    }
}
