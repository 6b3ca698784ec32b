/*
 * Forwards id to model.api.liveRoom and returns the LiveRoom envelope without unwrapping it.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.LiveRoom

internal suspend fun liveRoomRequest(model: SocialViewModel, id: Long): ApiEnvelope<LiveRoom> = model.api.liveRoom(id)
