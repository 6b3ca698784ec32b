/*
 * Loads store orders by status, turning a blank keyword into null first.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.loadStoreOrdersEnvelope(status: Int?, keyword: String) =
    api.orders(status, keyword.ifBlank { null })
