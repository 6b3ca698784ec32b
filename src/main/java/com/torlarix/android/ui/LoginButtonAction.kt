package com.torlarix.android.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class LoginButtonAction(
    private val agreed: MutableState<Boolean>,
    private val model: UserViewModel,
    private val mode: MutableIntState,
    private val account: MutableState<String>,
    private val password: MutableState<String>,
    private val code: MutableState<String>,
    private val pendingAction: MutableState<String>,
    private val showAgreementPrompt: MutableState<Boolean>
) : () -> Any? {
    /**
     * Passes the states captured at construction to onLoginAction on every call, and returns its
     * result.
     */
    override fun invoke(): Any? {
        return onLoginAction(agreed, model, mode, account, password, code, pendingAction, showAgreementPrompt)
    }
}
