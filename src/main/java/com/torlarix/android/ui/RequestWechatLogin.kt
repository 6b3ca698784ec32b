/*
 * Wraps the single code argument in a SocialLoginRequest and passes it to api.wechatLogin.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.SocialLoginRequest

internal suspend fun UserViewModel.requestWechatLogin(code: String) =
    api.wechatLogin(SocialLoginRequest(code))
