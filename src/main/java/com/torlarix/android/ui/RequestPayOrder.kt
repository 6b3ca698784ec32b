/*
 * Wraps the type string in a PayRequest and submits it against groupId through api.payOrder.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.PayRequest

internal suspend fun UserViewModel.requestPayOrder(groupId: Long, type: String) =
    api.payOrder(groupId, PayRequest(type))
