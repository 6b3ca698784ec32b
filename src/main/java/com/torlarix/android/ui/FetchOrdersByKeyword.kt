/*
 * Queries api.taxiOrders with the keyword, where ifBlank sends null instead of "" or "  ".
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

suspend fun TaxiViewModel.fetchOrdersByKeyword(keyword: String): ApiEnvelope<List<TaxiOrder>> =
    api.taxiOrders(keyword.ifBlank { null })
