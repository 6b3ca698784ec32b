/*
 * Deletes one order by ID and returns the API call's result directly.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.deleteOrderEnvelope(orderId: Long) = api.deleteOrder(orderId)
