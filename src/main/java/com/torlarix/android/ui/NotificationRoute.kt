/*
 * Opens the notification list on the shared social view model and sends a tapped notification to
 * the matching video or live room screen, based on its type.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.torlarix.android.data.SocialNotification

@Suppress("DEPRECATION")
class NotificationRoute(
    private val social: SocialViewModel,
    private val nav: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Only the "video" and "live" types navigate, each using the notification's targetId; any
        // other type matches no branch, so the tap does nothing.
        NotificationsScreen(
            vm = social,
            onBack = { nav.popBackStack() },
            onNavigateToContent = { n: SocialNotification ->
                when (n.type) {
                    "video" -> nav.navigate(Routes.video(n.targetId))
                    "live" -> nav.navigate(Routes.liveRoom(n.targetId))
                }
            },
        )
    }
}
