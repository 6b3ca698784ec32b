/*
 * Loads the agreement for the given key straight from the API.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.agreementEnvelope(key: String) = api.agreement(key)
