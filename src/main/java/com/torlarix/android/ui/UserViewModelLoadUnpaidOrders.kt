/*
 * Returns the unpaid orders from the API without any extra filtering.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.unpaidOrdersEnvelope() = api.unpaidOrders()
