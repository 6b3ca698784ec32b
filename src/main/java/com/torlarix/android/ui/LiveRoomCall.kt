/*
 * Wraps a refresh of one live room as a suspend function that takes no arguments.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.LiveRoom

class LiveRoomCall(
    private val viewModel: SocialViewModel,
    private val room: LiveRoom,
) : suspend () -> ApiEnvelope<LiveRoom> {
    /**
     * Only the room's id is sent to the api.
     */
    override suspend fun invoke(): ApiEnvelope<LiveRoom> = viewModel.api.liveRoom(room.id)
}
