/*
 * Hands back the city-list envelope from api.taxiCities as is, with no repository unwrapping or
 * catching.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TencentCity

suspend fun TaxiViewModel.fetchCities(): ApiEnvelope<List<TencentCity>> =
    api.taxiCities()
