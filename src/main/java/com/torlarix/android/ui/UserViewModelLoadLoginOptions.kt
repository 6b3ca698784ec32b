/*
 * Returns the API's feature list, used here for login options.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.featuresEnvelope() = api.features()
