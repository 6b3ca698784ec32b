/*
 * Bundles the new password, its repeat and a code into one ChangePasswordRequest, returning the
 * envelope as-is.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.ChangePasswordRequest

suspend fun UserViewModel.changePasswordCall(password: String, repassword: String, code: String): ApiEnvelope<String> = api.changePassword(ChangePasswordRequest(password, repassword, code))
