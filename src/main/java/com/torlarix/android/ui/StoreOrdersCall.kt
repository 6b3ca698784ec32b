/*
 * Requests paged store orders; a blank keyword such as "  " is sent as null, while status passes
 * through unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.PageResult
import com.torlarix.android.data.StoreOrder

suspend fun UserViewModel.storeOrdersCall(status: Int?, keyword: String): ApiEnvelope<PageResult<StoreOrder>> = api.orders(status, keyword.ifBlank { null })
