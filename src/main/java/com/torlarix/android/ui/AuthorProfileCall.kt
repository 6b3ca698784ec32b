/*
 * Wraps one author's profile fetch as a suspend function that takes no arguments.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.AuthorProfileData

class AuthorProfileCall(
    private val viewModel: SocialViewModel,
    private val uid: Long,
) : suspend () -> ApiEnvelope<AuthorProfileData> {
    /**
     * Each call asks the api again with the uid captured at construction.
     */
    override suspend fun invoke(): ApiEnvelope<AuthorProfileData> = viewModel.api.authorProfile(uid)
}
