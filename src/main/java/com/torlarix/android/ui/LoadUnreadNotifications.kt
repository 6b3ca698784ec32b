/*
 * Fetches unread-notification data as a map from String keys to Long values.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService

internal suspend fun loadUnreadNotifications(api: ApiService): ApiEnvelope<Map<String, Long>> =
    api.unreadNotifications()
