/*
 * Forwards a group id to cancelOrder and returns its envelope unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope

suspend fun UserViewModel.cancelOrderCall(groupId: Long): ApiEnvelope<String> = api.cancelOrder(groupId)
