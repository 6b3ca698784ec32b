/*
 * Suspending SocialViewModel extension that passes the id to api.video and returns its result.
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.fetchVideoAfterComment(id: Long) = api.video(id)
