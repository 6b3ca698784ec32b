/*
 * Passes uid unchanged to model.api.authorProfile and returns its envelope without checking or
 * unwrapping it.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.AuthorProfileData

internal suspend fun authorProfileRequest(model: SocialViewModel, uid: Long): ApiEnvelope<AuthorProfileData> = model.api.authorProfile(uid)
