/*
 * Shows the password-change screen on the shared UserViewModel; it never reads the back-stack
 * entry, and going back pops the controller's back stack.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Suppress("DEPRECATION")
class ChangePasswordRoute(
    private val user: UserViewModel,
    private val nav: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        ChangePasswordScreen(
            viewModel = user,
            onBack = { nav.popBackStack() },
        )
    }
}
