/*
 * Delegates to api.unreadNotifications and returns its result unchanged to the caller.
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.fetchUnreadNotifications() = api.unreadNotifications()
