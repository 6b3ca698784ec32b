/*
 * Suspending UserViewModel extension that forwards straight to api.logout and returns its result
 * unchanged.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.requestLogout() = api.logout()
