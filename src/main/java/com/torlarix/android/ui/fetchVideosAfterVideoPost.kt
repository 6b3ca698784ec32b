/*
 * Makes the same default api.videos call as fetchVideosAfterTextPost, returning it directly.
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.fetchVideosAfterVideoPost() = api.videos()
