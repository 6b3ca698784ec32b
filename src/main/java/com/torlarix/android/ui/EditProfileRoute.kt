/*
 * Hosts the profile editing screen with the view model given at construction, ignores the route
 * arguments, and leaves the screen by popping the back stack.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** 编辑资料：使用 [UserViewModel] */
@Suppress("DEPRECATION")
class EditProfileRoute(
    private val user: UserViewModel,
    private val nav: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        EditProfileScreen(
            viewModel = user,
            onBack = { nav.popBackStack() },
        )
    }
}
