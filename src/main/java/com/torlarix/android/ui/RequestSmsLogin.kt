/*
 * Packs phone and code into an SmsLoginRequest and forwards it to api.loginSms.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.SmsLoginRequest

internal suspend fun UserViewModel.requestSmsLogin(phone: String, code: String) =
    api.loginSms(SmsLoginRequest(phone, code))
