/*
 * Packs name, avatar and description, in that order, into a StorefrontRequest for
 * api.saveStorefront.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.StorefrontRequest

suspend fun SocialViewModel.saveStorefront(name: String, avatar: String, description: String) =
    api.saveStorefront(StorefrontRequest(name, avatar, description))
