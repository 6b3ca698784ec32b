/*
 * Opens the video publish screen on the shared social view model, differing from VideoPublishRoute
 * only by omitting extractCompat; back pops the controller's stack.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/** 与 [VideoPublishRoute] 相同界面，compat 模式取默认值 */
@Suppress("DEPRECATION")
class VideoPublishAltRoute(
    private val social: SocialViewModel,
    private val nav: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        VideoPublishScreen(
            vm = social,
            onBack = { nav.popBackStack() },
        )
    }
}
