/*
 * Issues the parameterless unpaidOrders request and returns its paged GroupOrder envelope
 * unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.GroupOrder
import com.torlarix.android.data.PageResult

suspend fun UserViewModel.unpaidOrdersAfterCancel(): ApiEnvelope<PageResult<GroupOrder>> = api.unpaidOrders()
