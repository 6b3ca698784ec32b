/*
 * Fetches one live room by id, returning the service's envelope as is.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.LiveRoom

internal suspend fun loadLiveRoom(api: ApiService, id: Long): ApiEnvelope<LiveRoom> = api.liveRoom(id)
