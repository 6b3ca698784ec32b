/*
 * Checks once, when composed, whether a token is present and, if not, runs login navigation; the
 * route draws nothing itself.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class LoginGateRoute(
    private val token: State<String?>,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Keyed on Unit, the check runs once on entering composition, and later token changes do
        // not rerun it.
        LaunchedEffect(Unit) { loggedInCheck(nav, token) }
    }
}

// Sends a signed-out user (no token) to the login screen.
internal suspend fun loggedInCheck(nav: NavHostController, token: State<String?>) {
    if (token.value == null) LoginNavigation(nav).run()
}
