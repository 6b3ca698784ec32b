/*
 * Invoking calls model.api.liveRoom with room.id alone, so no other field of the held room affects
 * the request.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.LiveRoom

class RefreshLiveRoom(
    private val model: SocialViewModel,
    private val room: LiveRoom,
) {
    suspend operator fun invoke() = model.api.liveRoom(room.id)
}
