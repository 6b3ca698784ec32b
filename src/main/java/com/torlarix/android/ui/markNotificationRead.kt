/*
 * Passes the id through to api.readNotification and returns its result.
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.markNotificationRead(id: Long) = api.readNotification(id)
