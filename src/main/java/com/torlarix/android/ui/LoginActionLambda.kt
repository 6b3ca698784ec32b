package com.torlarix.android.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class LoginActionLambda(
    private val state: MutableState<*>,
    private val model: UserViewModel,
    private val modeState: MutableIntState,
    private val state2: MutableState<*>,
    private val state3: MutableState<*>,
    private val state4: MutableState<*>,
    private val state5: MutableState<*>,
    private val state6: MutableState<*>
) : () -> Any? {
    /**
     * Passes the states captured at construction to onLoginAction on every call, and returns its
     * result.
     */
    override fun invoke(): Any? {
        return onLoginAction(state, model, modeState, state2, state3, state4, state5, state6)
    }
}
