/*
 * Holds the login session: the token is saved in private preferences and mirrored in a StateFlow,
 * while the user is kept only in memory, so after a restart user stays null until login or
 * updateUser.
 */
package com.torlarix.android.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("torlarix_session", Context.MODE_PRIVATE)
    private val tokenState = MutableStateFlow(prefs.getString("token", null))
    private val userState = MutableStateFlow<User?>(null)

    val token: StateFlow<String?> = tokenState
    val user: StateFlow<User?> = userState

    fun currentToken(): String? = tokenState.value

    /**
     * A blank stored token counts as logged out, just like null.
     */
    fun isLoggedIn(): Boolean = !tokenState.value.isNullOrBlank()

    fun login(result: LoginResult) {
        prefs.edit().putString("token", result.token).putLong("expires_time", result.expiresTime).apply()
        tokenState.value = result.token
        userState.value = result.user
    }

    fun updateUser(user: User) {
        userState.value = user
    }

    fun logout() {
        prefs.edit().clear().apply()
        tokenState.value = null
        userState.value = null
    }
}
