/*
 * Asks the API to take one order by its id.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope

suspend fun UserViewModel.takeOrder(orderId: Long): ApiEnvelope<String> = api.takeOrder(orderId)
