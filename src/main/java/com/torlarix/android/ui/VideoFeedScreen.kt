/*
 * Renders a full-screen vertical feed in which each page shows a looping video or a still image,
 * with author, caption, an optional product link and a column of action buttons. VideoFeedScreen
 * pages through the list with a VerticalPager. Each VideoFeedPage reads three shared flows from
 * SocialViewModel (current video, comments, share URL) and calls it to load, like, collect, share
 * and comment. Only the page the pager is showing is active: it loads fresh details, answers a
 * pending share URL and plays its video. FeedPlayer wraps a platform VideoView, FeedAction draws
 * one icon button, and formatCount shortens large counts.
 */
package com.torlarix.android.ui

import android.content.Intent
import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.torlarix.android.data.VideoItem

@Composable
fun VideoFeedScreen(
    viewModel: SocialViewModel,
    videos: List<VideoItem>,
    isLoggedIn: Boolean,
    onLogin: () -> Unit,
    onAuthor: (Long) -> Unit,
    onProduct: (Long) -> Unit,
    onVideo: (Long) -> Unit,
    onPublish: () -> Unit,
) {
    // pageCount is a lambda the pager reads again, so the page count follows the current size of
    // videos across recompositions.
    val pager = rememberPagerState(pageCount = { videos.size })
    // Pages are keyed by video id, so each page's remembered state (dialog flag, draft text,
    // player) stays with its video when the list changes; ids therefore need to be distinct within
    // the list.
    VerticalPager(state = pager, modifier = Modifier.fillMaxSize(), key = { videos[it].id }) { page ->
        VideoFeedPage(videos[page], pager.currentPage == page, viewModel, isLoggedIn, onLogin, onAuthor, onProduct, onVideo, onPublish)
    }
}

@Composable
private fun VideoFeedPage(
    item: VideoItem,
    active: Boolean,
    viewModel: SocialViewModel,
    isLoggedIn: Boolean,
    onLogin: () -> Unit,
    onAuthor: (Long) -> Unit,
    onProduct: (Long) -> Unit,
    onVideo: (Long) -> Unit,
    onPublish: () -> Unit,
) {
    val current by viewModel.currentVideo.collectAsState()
    val comments by viewModel.comments.collectAsState()
    val shareUrl by viewModel.shareUrl.collectAsState()
    // currentVideo is shared by every page, so it is used only when its id matches this page's
    // item. For example, after loadVideo(42) the page for video 42 shows the fresh counts, while
    // neighbouring pages keep their list data.
    val video = current?.takeIf { it.id == item.id } ?: item
    var commentDialog by remember { mutableStateOf(false) }
    var commentText by remember { mutableStateOf("") }
    val context = LocalContext.current

    // Keyed on active and item.id, this reruns whenever the page becomes current or is reused for
    // another video. It does nothing when the page turns inactive.
    LaunchedEffect(active, item.id) {
        if (active) viewModel.loadVideo(item.id)
    }

    // shareUrl is shared by all pages, so only the active page may launch the chooser. A null or
    // blank URL leaves nothing to send.
    LaunchedEffect(shareUrl, active) {
        if (!active) return@LaunchedEffect
        val url = shareUrl ?: return@LaunchedEffect
        if (url.isBlank()) return@LaunchedEffect
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, "${video.title}\n$url")
        }
        context.startActivity(Intent.createChooser(send, "分享视频"))
        // Clearing the URL reruns this effect, which then exits at the null check. It also stops
        // the next page that becomes active from reopening the chooser for the same link.
        viewModel.shareUrl.value = null
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Video plays only when isType is 2 or more and a URL is present. Otherwise the first
        // image is shown, or the cover URL when there are no images.
        if (video.isType >= 2 && video.videoUrl.isNotBlank()) {
            FeedPlayer(url = video.videoUrl, active = active)
        } else {
            AsyncImage(
                model = video.images.firstOrNull() ?: video.coverUrl,
                contentDescription = video.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Column(
            modifier = Modifier.align(Alignment.BottomStart).padding(start = 16.dp, bottom = 22.dp).fillMaxWidth(.76f)
        ) {
            Text(
                "@${video.nickname ?: "达人"}",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable { onAuthor(video.uid) }
            )
            // The caption falls back to the title when content is null, and tapping it opens the
            // video by id.
            Text(video.content ?: video.title, color = Color.White, modifier = Modifier.padding(top = 8.dp).clickable { onVideo(video.id) }, maxLines = 3)
            // Only the first attached product is linked and priced.
            if (video.products.isNotEmpty()) {
                TextButton(onClick = { onProduct(video.products.first().id) }) {
                    Text(
                        "查看同款商品 · ${money(video.products.first().price)}",
                        color = Color.White
                    )
                }
            }
        }
        Column(
            modifier = Modifier.align(Alignment.BottomEnd).padding(end = 12.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AsyncImage(
                model = video.avatar,
                contentDescription = video.nickname,
                modifier = Modifier.size(48.dp).clip(CircleShape).clickable { onAuthor(video.uid) },
                contentScale = ContentScale.Crop
            )
            // The new like state is the negation of the current one, so each tap toggles it.
            // Logged-out users are sent to login instead.
            FeedAction(Icons.Default.Favorite, formatCount(video.likes), if (video.liked) Color(0xFFFF3B5C) else Color.White) {
                if (isLoggedIn) viewModel.likeVideo(video.id, !video.liked) else onLogin()
            }
            // Opening comments needs no login. Login is checked only when sending from the dialog.
            FeedAction(Icons.Default.ChatBubble, formatCount(video.comments), Color.White) {
                commentDialog = true
                viewModel.loadComments(video.id)
            }
            FeedAction(Icons.Default.Star, if (video.collected) "已收藏" else "收藏", if (video.collected) Color(0xFFFFD54F) else Color.White) {
                if (isLoggedIn) viewModel.collectVideo(video.id, !video.collected) else onLogin()
            }
            // Sharing has no login check. Its result comes back through shareUrl and is handled by
            // the effect above.
            FeedAction(Icons.Default.Share, formatCount(video.shares), Color.White) { viewModel.shareVideo(video.id) }
            FeedAction(Icons.Default.MusicNote, "拍同款", Color.White) { if (isLoggedIn) onPublish() else onLogin() }
        }
    }

    if (commentDialog) {
        AlertDialog(
            onDismissRequest = { commentDialog = false },
            title = { Text("评论 ${video.comments}") },
            text = {
                Column {
                    LazyColumn(modifier = Modifier.height(320.dp)) {
                        // The placeholder is added only for an empty list, and items adds no rows
                        // in that case, so exactly one of the two shows.
                        if (comments.isEmpty()) item { EmptyView("还没有评论") }
                        items(comments) { comment ->
                            Row(modifier = Modifier.padding(vertical = 8.dp)) {
                                AsyncImage(
                                    model = comment.avatar,
                                    contentDescription = comment.nickname,
                                    modifier = Modifier.size(34.dp).clip(CircleShape),
                                    contentScale = ContentScale.Crop
                                )
                                Column(Modifier.padding(horizontal = 8.dp)) {
                                    Text(comment.nickname.orEmpty(), fontWeight = FontWeight.Bold, fontSize = 13.sp)
                                    Text(comment.content.orEmpty())
                                }
                            }
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = commentText,
                            onValueChange = { commentText = it },
                            modifier = Modifier.weight(1f),
                            label = { Text("写评论") }
                        )
                        Button(
                            onClick = {
                                if (!isLoggedIn) onLogin() else if (commentText.isNotBlank()) {
                                    // The trimmed text is sent, and the draft is cleared right
                                    // away rather than after a reply from the view model.
                                    viewModel.addComment(video.id, commentText.trim())
                                    commentText = ""
                                }
                            },
                            modifier = Modifier.padding(start = 8.dp)
                        ) { Text("发送") }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { commentDialog = false }) { Text("关闭") } },
        )
    }
}

@Composable
private fun FeedAction(icon: ImageVector, label: String, tint: Color, onClick: () -> Unit) {
    // The whole column is the tap target. The icon has no content description, so the label is the
    // only text it exposes.
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.clickable(onClick = onClick)) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(34.dp))
        Text(label, color = Color.White, fontSize = 12.sp)
    }
}

@Composable
private fun FeedPlayer(url: String, active: Boolean) {
    // Keyed on url, so passing a new URL resets the error flag.
    var error by remember(url) { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // factory builds the VideoView once, while update runs on each recomposition, for example
        // when active changes. The view's tag records the URL last applied in update, so the
        // source is reset only when url differs.
        AndroidView(
            factory = { ctx ->
                VideoView(ctx).apply {
                    setVideoURI(Uri.parse(url))
                    // Looping is turned on once the media is prepared, and playback starts then if
                    // the page is active.
                    setOnPreparedListener { mp ->
                        mp.isLooping = true
                        if (active) start()
                    }
                    // Returning true reports the error as handled, so VideoView shows no dialog of
                    // its own. The flag swaps in the overlay text and keeps update from starting
                    // playback.
                    setOnErrorListener { _, _, _ ->
                        error = true
                        true
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
            onRelease = { it.stopPlayback() },
            update = { view ->
                if (view.tag != url) {
                    view.tag = url
                    view.setVideoURI(Uri.parse(url))
                }
                if (active && !error) view.start() else view.pause()
            }
        )
        if (error) Text("视频加载失败，请上下滑重试", color = Color.White)
    }
}

/**
 * Values of 10000 or more are shown in units of 万 with one decimal, so 12345 becomes "1.2万" while
 * 9999 stays "9999". String.format uses the default locale, so the decimal mark can vary.
 */
private fun formatCount(value: Int): String = if (value >= 10000) String.format("%.1f万", value / 10000.0) else value.toString()
