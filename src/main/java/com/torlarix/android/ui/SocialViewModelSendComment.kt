/*
 * Suspending extension that wraps the content in a ChatSendRequest and passes it, with the id, to
 * api.addComment.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ChatSendRequest

suspend fun SocialViewModel.sendComment(id: Long, content: String) = api.addComment(id, ChatSendRequest(content))
