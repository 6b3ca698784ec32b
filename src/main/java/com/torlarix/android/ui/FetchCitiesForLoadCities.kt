/*
 * Makes the same api.taxiCities call as fetchCities and returns the envelope unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TencentCity

suspend fun TaxiViewModel.fetchCitiesForLoadCities(): ApiEnvelope<List<TencentCity>> =
    api.taxiCities()
