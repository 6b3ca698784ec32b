/*
 * Passes the order id to api.orderReceipt and returns whatever that suspending call yields.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.requestOrderReceipt(orderId: Long) = api.orderReceipt(orderId)
