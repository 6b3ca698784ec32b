/*
 * Returns the payment options exactly as the API call gives them.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.paymentOptionsEnvelope() = api.paymentOptions()
