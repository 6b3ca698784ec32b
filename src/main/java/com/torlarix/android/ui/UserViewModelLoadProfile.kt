/*
 * Fetches the current user's profile from the API in one call.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.userEnvelope() = api.user()
