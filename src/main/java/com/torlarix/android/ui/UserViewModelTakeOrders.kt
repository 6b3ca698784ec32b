/*
 * Fetches a page of store orders, filtered by an optional status and a keyword.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.PageResult
import com.torlarix.android.data.StoreOrder

/**
 * Makes the same request as fetchReviewOrders, and a blank keyword is sent as null.
 */
suspend fun UserViewModel.fetchOrdersForTake(status: Int?, keyword: String): ApiEnvelope<PageResult<StoreOrder>> =
    api.orders(status, keyword.ifBlank { null })
