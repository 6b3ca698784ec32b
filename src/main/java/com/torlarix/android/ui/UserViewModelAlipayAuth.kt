/*
 * Asks the API for Alipay authorization info.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.AlipayAuthInfo
import com.torlarix.android.data.ApiEnvelope

suspend fun UserViewModel.fetchAlipayAuthInfo(): ApiEnvelope<AlipayAuthInfo> = api.alipayAuthInfo()
