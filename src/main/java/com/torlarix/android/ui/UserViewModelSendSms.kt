/*
 * Asks the API to send an SMS to a phone number.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.SmsSendRequest
import com.torlarix.android.data.SmsSendResult

/**
 * Puts the phone and type into one request unchanged.
 */
suspend fun UserViewModel.requestSmsSend(phone: String, type: String): ApiEnvelope<SmsSendResult> =
    api.sendSms(SmsSendRequest(phone = phone, type = type))
