/*
 * Shows the text-post screen with the injected social view model and pops the back stack when the
 * screen asks to go back.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class SocialTextPostRoute(
    private val social: SocialViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        TextPostScreen(
            viewModel = social,
            onBack = { nav.popBackStack() },
        )
    }
}
