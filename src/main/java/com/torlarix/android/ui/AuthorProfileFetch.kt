/*
 * Invoking suspends on model.api.authorProfile and returns its result for the stored uid.
 */
package com.torlarix.android.ui

class AuthorProfileFetch(
    private val model: SocialViewModel,
    private val uid: Long,
) {
    suspend operator fun invoke() = model.api.authorProfile(uid)
}
