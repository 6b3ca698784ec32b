/*
 * Bundles phone, code and password, in that order, into one ResetPasswordRequest and sends it
 * through api.resetPassword.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ResetPasswordRequest

internal suspend fun UserViewModel.requestResetPassword(phone: String, code: String, password: String) =
    api.resetPassword(ResetPasswordRequest(phone, code, password))
