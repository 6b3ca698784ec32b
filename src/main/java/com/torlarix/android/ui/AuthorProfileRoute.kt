/*
 * Feeds the author profile screen with the route's "uid" argument and the signed-in user's id, and
 * turns the screen's back, video and create-video callbacks into navigation calls on the shared
 * controller.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Suppress("DEPRECATION")
class AuthorProfileRoute(
    private val user: UserViewModel,
    private val social: SocialViewModel,
    private val nav: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // If the entry has no arguments bundle, the id falls back to 0L, so 0 marks an author that
        // was not given.
        val uid = backStackEntry.arguments?.getLong("uid") ?: 0L
        // A null profile passes 0L as currentUserId.
        val profile by user.profile.collectAsState()
        AuthorProfileScreen(
            uid = uid,
            currentUserId = profile?.uid ?: 0L,
            social = social,
            onBack = { nav.popBackStack() },
            onVideoClick = { id -> nav.navigate(Routes.video(id)) },
            onCreateVideo = { nav.navigate(Routes.VIDEO_PUBLISH) },
        )
    }
}
