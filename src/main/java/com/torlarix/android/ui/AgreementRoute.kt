/*
 * Shows the agreement screen for the entry's "key" argument, backed by the user view model, and
 * pops the back stack when it closes.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class AgreementRoute(private val user: UserViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Null arguments or a missing key both become an empty string.
        val key = entry.arguments?.getString("key").orEmpty()
        AgreementScreen(key, user) { nav.popBackStack() }
    }
}
