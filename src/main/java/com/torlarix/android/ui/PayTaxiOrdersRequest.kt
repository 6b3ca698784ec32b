/*
 * Returns the envelope from the view model's api taxiOrders call unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

internal suspend fun TaxiViewModel.payTaxiOrdersRequest(): ApiEnvelope<List<TaxiOrder>> =
    api.taxiOrders()
