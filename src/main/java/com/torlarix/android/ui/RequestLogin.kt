/*
 * Builds the login payload from account and password through container.loginRsa, then submits it
 * with api.login.
 */
package com.torlarix.android.ui

internal suspend fun UserViewModel.requestLogin(account: String, password: String) =
    api.login(container.loginRsa.request(account, password))
