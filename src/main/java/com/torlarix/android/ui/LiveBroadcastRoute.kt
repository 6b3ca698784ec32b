/*
 * Opens a live broadcast room for the current user, using the entry's "id" argument. Two of its
 * callbacks pop the back stack; the remaining one switches to the videos route.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class LiveBroadcastRoute(
    private val user: UserViewModel,
    private val social: SocialViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val room = entry.arguments?.getLong("id") ?: 0L
        // Collecting the profile recomposes this route when it changes, and a null profile passes
        // uid 0L.
        val me = user.profile.collectAsState().value
        LiveBroadcastScreen(
            room,
            me?.uid ?: 0L,
            social,
            { nav.popBackStack() },
            { nav.navigate(Routes.VIDEOS) { popUpTo(nav.graph.findStartDestination().id) { saveState = true } } },
            { nav.popBackStack() },
        )
    }
}
