package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.GroupOrder
import com.torlarix.android.data.PageResult

/**
 * Issues the same unpaid-orders request as unpaidOrdersAfterCancel, with no filtering.
 */
suspend fun UserViewModel.paymentUnpaidOrdersCall(): ApiEnvelope<PageResult<GroupOrder>> = api.unpaidOrders()
