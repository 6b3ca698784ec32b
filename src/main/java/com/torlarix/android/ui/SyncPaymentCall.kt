/*
 * Requests a payment sync for one group id and returns its PaymentResult envelope.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.PaymentResult

suspend fun UserViewModel.syncPaymentCall(groupId: Long): ApiEnvelope<PaymentResult> = api.syncPayment(groupId)
