/*
 * Suspending SocialViewModel extension that passes the id to api.comments and returns its result
 * unchanged.
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.fetchCommentsAfterComment(id: Long) = api.comments(id)
