/*
 * Wraps an Alipay authorization code in a SocialLoginRequest and returns the raw alipayLogin
 * envelope.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.LoginResult
import com.torlarix.android.data.SocialLoginRequest

suspend fun UserViewModel.alipayLoginCall(code: String): ApiEnvelope<LoginResult> = api.alipayLogin(SocialLoginRequest(code))
