/*
 * Fetches live messages for the given id, returning the service's envelope as is.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.LiveMessage

internal suspend fun loadLiveMessages(api: ApiService, id: Long): ApiEnvelope<List<LiveMessage>> = api.liveMessages(id)
