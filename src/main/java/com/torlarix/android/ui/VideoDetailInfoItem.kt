/*
 * Lays out a video's text and actions in a padded column aligned to the top and start. Taps go to
 * the caller's callbacks, and likes go to SocialViewModel.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torlarix.android.data.VideoItem

/** Title, description, storefront link and like button shown below the player. */
@Composable
internal fun VideoDetailInfoItem(
    item: VideoItem,
    onStorefront: (Long) -> Unit,
    isLoggedIn: Boolean,
    viewModel: SocialViewModel,
    onLogin: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = item.title, fontWeight = FontWeight.Bold)
        // A null content shows as empty text, so the vertical spacing stays in place.
        Text(text = item.content ?: "", modifier = Modifier.padding(vertical = 8.dp))
        // Passes the author's uid, not the video id, to the storefront callback.
        TextButton(onClick = { onStorefront(item.uid) }) {
            // A null nickname falls back to a fixed label before the suffix.
            Text(text = (item.nickname ?: "达人") + "的橱窗小店 >")
        }
        // Sends !item.liked, so each tap asks for the opposite of the current liked state.
        Button(onClick = {
            // Liking requires a signed-in user; otherwise send them to login.
            if (isLoggedIn) viewModel.likeVideo(item.id, !item.liked) else onLogin()
        }) {
            Text(text = "点赞 ${item.likes}")
        }
    }
}
