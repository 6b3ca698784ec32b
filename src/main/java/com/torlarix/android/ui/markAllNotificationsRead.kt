/*
 * Forwards to api.readAllNotifications and returns its result without further handling.
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.markAllNotificationsRead() = api.readAllNotifications()
