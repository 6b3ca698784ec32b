/*
 * Shows the password reset screen backed by the user view model and returns by popping the back
 * stack when it closes.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ResetPasswordRoute(private val user: UserViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ResetPasswordScreen(user) { nav.popBackStack() }
    }
}
