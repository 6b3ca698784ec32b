/*
 * Fetches a page of live rooms, using the recommended endpoint when recommended is true and the
 * general list otherwise.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.LiveRoom
import com.torlarix.android.data.PageResult

internal suspend fun loadLiveRooms(api: ApiService, recommended: Boolean): ApiEnvelope<PageResult<LiveRoom>> =
    if (recommended) api.recommendedLiveRooms() else api.liveRooms()
