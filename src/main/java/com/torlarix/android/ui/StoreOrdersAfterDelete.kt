/*
 * Fetches orders for a status, sending a blank keyword to the API as null.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.storeOrdersAfterDelete(status: Int?, keyword: String) =
    api.orders(status, keyword.ifBlank { null })
