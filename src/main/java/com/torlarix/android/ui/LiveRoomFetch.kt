/*
 * Invoking suspends on model.api.liveRoom and returns its result for the stored id.
 */
package com.torlarix.android.ui

class LiveRoomFetch(
    private val model: SocialViewModel,
    private val id: Long,
) {
    suspend operator fun invoke() = model.api.liveRoom(id)
}
