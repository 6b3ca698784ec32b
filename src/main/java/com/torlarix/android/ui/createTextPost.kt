/*
 * Sends content as a text post, attaching whatever pendingImages holds when called.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.TextPostRequest

suspend fun SocialViewModel.createTextPost(content: String) =
    api.createTextPost(TextPostRequest(content, pendingImages.value))
