/*
 * Calls api.videos with its default arguments and returns the result unchanged.
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.fetchVideosAfterTextPost() = api.videos()
