/*
 * Renders the body of an author profile card: avatar, nickname, id and three counts, then either
 * follow and notification controls on someone else's profile or a publish button on the viewer's
 * own. Each click handler calls SocialViewModel with the current profile flag inverted. Handlers
 * and labels read the flags from the profile passed in, so the card changes state only when a new
 * profile value arrives. The private label builders at the bottom choose button text from those
 * same flags.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.AuthorProfileData

@Composable
internal fun ColumnScope.AuthorProfileCardContent(
    profile: AuthorProfileData,
    uid: Long,
    currentUid: Long,
    viewModel: SocialViewModel,
    onPublish: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The image is cropped to fill an 82dp square and then clipped to a circle, and the
        // nickname doubles as its content description.
        AsyncImage(
            model = profile.user.avatar,
            contentDescription = profile.user.nickname,
            modifier = Modifier.size(82.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        Text(
            text = profile.user.nickname,
            modifier = Modifier.padding(top = 10.dp),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        // This shows profile.user.uid, not the uid parameter that drives the follow and
        // own-profile checks below.
        Text(
            text = "ID ${profile.user.uid}",
            color = Color.Gray,
        )
        // The counts are interpolated as they are, so 1200 likes prints as 1200 with no
        // shortening.
        Row(
            modifier = Modifier.padding(top = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = "${profile.stats.contents} 作品")
            Text(text = "${profile.stats.likes} 获赞")
            Text(text = "${profile.followers} 粉丝")
        }
        // Follow and notification controls are only shown on other users' profiles.
        if (uid != currentUid) {
            // Keying remember on profile rebuilds the lambda whenever a new profile arrives;
            // without that key it would keep inverting the stale following flag, e.g. sending
            // followAuthor(uid, true) again after the follow succeeded.
            val onFollow = remember(viewModel, uid, profile) {
                { viewModel.followAuthor(uid, !profile.following) }
            }
            Button(
                onClick = onFollow,
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
                content = followButtonLabel(profile),
            )
            // Notification toggles exist only while the viewer follows this author.
            if (profile.following) {
                Row(verticalAlignment = Alignment.Top) {
                    // Each toggle inverts only its own flag and resends the other unchanged, e.g.
                    // video on and live off sends (uid, false, false).
                    val onNotifyVideo = remember(viewModel, uid, profile) {
                        {
                            viewModel.updateAuthorNotifications(
                                uid,
                                !profile.videoNotifications,
                                profile.liveNotifications,
                            )
                        }
                    }
                    TextButton(
                        onClick = onNotifyVideo,
                        content = videoToggleLabel(profile),
                    )
                    // Uses the same keys as the video toggle, for the same reason.
                    val onNotifyLive = remember(viewModel, uid, profile) {
                        {
                            viewModel.updateAuthorNotifications(
                                uid,
                                profile.videoNotifications,
                                !profile.liveNotifications,
                            )
                        }
                    }
                    TextButton(
                        onClick = onNotifyLive,
                        content = liveToggleLabel(profile),
                    )
                }
            }
        }
        // Only on the viewer's own profile.
        if (uid == currentUid) Button(
            onClick = onPublish,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            content = publishButtonLabel(),
        )
    }
}

/**
 * These builders return RowScope lambdas because Button and TextButton take their content in a
 * RowScope, and each reads its flag when it is composed.
 */
private fun followButtonLabel(profile: AuthorProfileData): @Composable RowScope.() -> Unit = { Text(if (profile.following) "已关注" else "关注") }

private fun videoToggleLabel(profile: AuthorProfileData): @Composable RowScope.() -> Unit = { Text(if (profile.videoNotifications) "作品通知：开" else "作品通知：关") }

private fun liveToggleLabel(profile: AuthorProfileData): @Composable RowScope.() -> Unit = { Text(if (profile.liveNotifications) "开播通知：开" else "开播通知：关") }

private fun publishButtonLabel(): @Composable RowScope.() -> Unit = { Text("发布作品") }
