package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class CreatorMenuRoute(
    private val social: SocialViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // onText and onPhoto both push "text_post"; launchSingleTop keeps a second call from adding
        // another entry while one is already on top.
        CameraCaptureScreen(
            viewModel = social,
            onText = { nav.navigate(Routes.TEXT_POST) { launchSingleTop = true } },
            onVideo = { nav.navigate(Routes.VIDEO_PUBLISH) },
            onLive = { nav.navigate(Routes.LIVE_CREATE) },
            onPhoto = { nav.navigate(Routes.TEXT_POST) { launchSingleTop = true } },
            onBack = { nav.popBackStack() },
        )
    }
}
