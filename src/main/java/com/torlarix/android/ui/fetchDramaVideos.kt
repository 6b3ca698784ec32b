/*
 * Requests videos from api with the tab argument set to "drama".
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.fetchDramaVideos() = api.videos(tab = "drama")
