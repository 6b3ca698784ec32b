/*
 * Fetches a page of social notifications in one call, passing no filter or paging arguments.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.PageResult
import com.torlarix.android.data.SocialNotification

internal suspend fun loadNotifications(api: ApiService): ApiEnvelope<PageResult<SocialNotification>> =
    api.notifications()
