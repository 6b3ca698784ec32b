/*
 * Forwards id to model.api.likeLive and returns the string envelope as is.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope

internal suspend fun likeLiveRequest(model: SocialViewModel, id: Long): ApiEnvelope<String> = model.api.likeLive(id)
