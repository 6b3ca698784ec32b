/*
 * Opens the video publish screen on the shared social view model with extractCompat set to true,
 * and leaves it by popping the navigation back stack.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Suppress("DEPRECATION")
class VideoPublishRoute(
    private val social: SocialViewModel,
    private val nav: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        VideoPublishScreen(
            vm = social,
            onBack = { nav.popBackStack() },
            extractCompat = true,
        )
    }
}
