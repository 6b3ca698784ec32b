/*
 * Stores the merchant login token in private shared preferences and mirrors it in a StateFlow so
 * observers see login and logout.
 */
package com.torlarix.android.data

import android.content.Context

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MerchantSessionManager(context: Context) {
    private val preferences = context.getSharedPreferences("torlarix_merchant_session", Context.MODE_PRIVATE)
    /**
     * Starts from the stored token, or null if none, so a saved session survives restarts.
     */
    private val mutableToken = MutableStateFlow(preferences.getString("token", null))
    val token: StateFlow<String?> = mutableToken

    fun currentToken(): String? = mutableToken.value
    /**
     * apply writes in the background, while the flow updates at once.
     */
    fun login(token: String) { preferences.edit().putString("token", token).apply(); mutableToken.value = token }
    fun logout() { preferences.edit().clear().apply(); mutableToken.value = null }
}
