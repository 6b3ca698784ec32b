/*
 * Passes city and keyword unchecked to taxiPlaces and returns its place-list envelope unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TencentPlace

internal suspend fun TaxiViewModel.searchPlacesRequest(
    city: String,
    keyword: String,
): ApiEnvelope<List<TencentPlace>> =
    api.taxiPlaces(city, keyword)
