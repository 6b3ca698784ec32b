/*
 * Fetches storefront data for the given user id, returning the service's envelope unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.StorefrontData

internal suspend fun loadStorefront(api: ApiService, userId: Long): ApiEnvelope<StorefrontData> = api.storefront(userId)
