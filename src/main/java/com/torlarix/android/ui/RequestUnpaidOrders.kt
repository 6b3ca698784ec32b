/*
 * Suspending UserViewModel extension that takes no arguments and returns api.unpaidOrders result
 * as is.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.requestUnpaidOrders() = api.unpaidOrders()
