/*
 * Suspending UserViewModel extension that takes no arguments and returns api.profileMenus result
 * without processing.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.requestProfileMenus() = api.profileMenus()
