/*
 * Forwards id to model.api.comments and returns the envelope of comment items unchanged.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.CommentItem

internal suspend fun commentsRequest(model: SocialViewModel, id: Long): ApiEnvelope<List<CommentItem>> = model.api.comments(id)
