/*
 * Sends the online flag as a one-entry map to api.taxiDriverOnline and returns its envelope.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope

suspend fun TaxiViewModel.setDriverOnline(online: Boolean): ApiEnvelope<String> =
    api.taxiDriverOnline(mapOf("online" to online))
