/*
 * Shows live rooms as a full-screen vertical pager, one room per page, with the stream, a status
 * bar, like and product buttons, the host's profile and follow controls, recent chat and a comment
 * box. The room list comes in as a parameter, while the detail of one room (`currentLive`) and its
 * chat (`liveMessages`) are collected from the view model. Landing on a page asks the view model
 * to load that room, and each page merges the loaded detail with the list's counters. Likes,
 * follows and comments go through the view model, or call `onLogin` when the user is not logged
 * in.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.LiveRoom

@Composable
fun LiveFeedScreen(
    viewModel: SocialViewModel,
    rooms: List<LiveRoom>,
    isLoggedIn: Boolean,
    onLogin: () -> Unit,
    onProduct: (Long) -> Unit
) {
    // This early return must stay before any indexing, because on an empty list `lastIndex` is -1
    // and `rooms[...]` below would throw.
    if (rooms.isEmpty()) {
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            Text("暂无正在直播的房间", color = Color.White)
        }
        return
    }

    // The page count is a lambda over `rooms.size`, so the pager takes the count from whatever
    // list this composition received.
    val pagerState = rememberPagerState(pageCount = { rooms.size })
    val messages by viewModel.liveMessages.collectAsState()
    val currentLive by viewModel.currentLive.collectAsState()
    // The draft is held once, outside the pager, so text typed on one page is still there after
    // swiping to another; only a successful send clears it.
    var comment by remember { mutableStateOf("") }

    // The room is derived from the settled page, so the effect restarts and reloads the detail
    // each time a swipe lands on a different room id.
    // The 10 s poll may shrink the list under the current page, so the index is capped.
    val currentRoomId = rooms[pagerState.currentPage.coerceAtMost(rooms.lastIndex)].id
    // Because the effect is keyed on the id, recompositions with the same room do not reload it,
    // and a change of id cancels any load still running for the old room.
    LaunchedEffect(currentRoomId) {
        viewModel.loadLiveRoom(currentRoomId)
    }

    // Pages are keyed by room id, so the ids in `rooms` must be unique, as duplicate keys are
    // rejected by the lazy layout.
    VerticalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize().background(Color.Black),
        key = { rooms[it].id }
    ) { page ->
        val room = rooms[page]
        // The loaded detail is used only on the page of its own room, with status, viewers and
        // likes taken from the list entry, which is the one that is refreshed. For example, detail
        // with 10 likes and a list entry with 12 shows 12. Every other page shows the list entry
        // as it is.
        val liveRoom = currentLive?.takeIf { it.id == room.id }?.copy(
            status = room.status,
            viewers = room.viewers,
            likes = room.likes
        ) ?: room

        Box(Modifier.fillMaxSize()) {
            // 直播流播放器
            StreamPlayer(
                url = liveRoom.streamUrl,
                modifier = Modifier.fillMaxSize()
            )

            // 顶部状态胶囊
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only status 1 shows the live badge; any other value shows the waiting text.
                Text(
                    if (liveRoom.status == 1) "● 直播中" else "等待开播",
                    color = Color.White,
                    modifier = Modifier.background(
                        Color(0xCCFF2D55),
                        RoundedCornerShape(12.dp)
                    ).padding(horizontal = 10.dp, vertical = 5.dp)
                )
                // `page` is zero-based, so the third of five rooms reads 3/5.
                Text("  ${liveRoom.viewers} 人观看  ·  ${page + 1}/${rooms.size}", color = Color.White, fontSize = 13.sp)
                // The weighted spacer takes the leftover width and pushes the swipe hint to the
                // right edge.
                Spacer(Modifier.weight(1f))
                Text("上滑切换", color = Color(0xFFDDDDDD), fontSize = 12.sp)
            }

            // 右侧互动
            Column(
                Modifier.align(Alignment.CenterEnd).padding(end = 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A logged-out tap calls `onLogin` and sends no like; the count below changes only
                // when the list or detail supplies a new value.
                IconButton(onClick = { if (isLoggedIn) viewModel.likeLive(liveRoom.id) else onLogin() }) {
                    Icon(Icons.Default.Favorite, "点赞", tint = Color.White, modifier = Modifier.size(32.dp))
                }
                Text("${liveRoom.likes}", color = Color.White)
                Icon(Icons.Default.ChatBubbleOutline, "评论", tint = Color.White, modifier = Modifier.size(32.dp))
                // The bag appears only when the room has products, and tapping it always opens the
                // first product, while the label counts all of them.
                if (liveRoom.products.isNotEmpty()) {
                    Icon(
                        Icons.Default.ShoppingBag,
                        "直播商品",
                        tint = Color.White,
                        modifier = Modifier.padding(top = 20.dp).size(34.dp)
                            .clickable { onProduct(liveRoom.products.first().id) }
                    )
                    Text("${liveRoom.products.size} 件", color = Color.White, fontSize = 12.sp)
                }
            }

            // 弹幕和输入
            Column(
                Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color(0x66000000)).padding(14.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The dark grey circle shows behind the avatar, so the slot keeps its size and
                    // shape while the image loads or if it fails.
                    AsyncImage(
                        model = liveRoom.avatar,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp).clip(CircleShape).background(Color.DarkGray)
                    )
                    Column(Modifier.padding(start = 10.dp).weight(1f)) {
                        Text(liveRoom.nickname ?: "挑手主播", color = Color.White, fontWeight = FontWeight.Bold)
                        Text(liveRoom.title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    // The toggle sends the opposite of the current `following` flag, so the label
                    // changes only once the view model publishes updated room data.
                    TextButton(onClick = {
                        if (isLoggedIn) viewModel.followLiveAuthor(liveRoom.uid, !liveRoom.following)
                        else onLogin()
                    }) {
                        Text(if (liveRoom.following) "已关注" else "关注", color = Color.White)
                    }
                }
                // The notification toggle shows only for followed hosts; it passes the video flag
                // through unchanged and flips only the live flag, so both flags must come from the
                // same room.
                if (liveRoom.following) {
                    TextButton(onClick = {
                        viewModel.updateAuthorNotifications(
                            liveRoom.uid,
                            liveRoom.videoNotifications,
                            !liveRoom.liveNotifications
                        )
                    }) {
                        Text(if (liveRoom.liveNotifications) "开播通知：开" else "开播通知：关", color = Color(0xFFFFD1DC))
                    }
                }
                // A blank topic hides the tag line completely rather than showing a bare "#".
                if (liveRoom.topic.isNotBlank()) {
                    Text("# ${liveRoom.topic}", color = Color(0xFFFFD1DC), modifier = Modifier.padding(top = 6.dp))
                }
                LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 116.dp).padding(top = 6.dp)) {
                    // The messages come from one shared view-model stream rather than from each
                    // page, so they show only on the page of the room they were loaded for. At most
                    // the last four are shown, or fewer if fewer exist.
                    items(if (currentLive?.id == room.id) messages.takeLast(4) else emptyList()) {
                        // A message with no nickname is shown under the generic viewer name.
                        Text(
                            "${it.nickname ?: "观众"}：${it.content}",
                            color = Color.White,
                            fontSize = 13.sp,
                            maxLines = 2,
                            modifier = Modifier.padding(vertical = 2.dp)
                        )
                    }
                }
                // Only the value 1 shows the input; any other value replaces it with the
                // comments-closed notice.
                if (liveRoom.commentsEnabled == 1) {
                    Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = comment,
                            onValueChange = { comment = it },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("说点什么", color = Color.Gray) },
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedContainerColor = Color(0x77000000),
                                unfocusedContainerColor = Color(0x77000000)
                            )
                        )
                        // Logged-out taps keep the draft, and blank drafts are ignored. Otherwise
                        // the draft is cleared right after the call, without waiting for the send
                        // to succeed, so a failed send loses the text.
                        TextButton(onClick = {
                            if (!isLoggedIn) onLogin()
                            else if (comment.isNotBlank()) {
                                viewModel.sendLiveMessage(liveRoom.id, comment)
                                comment = ""
                            }
                        }) { Text("发送", color = Color.White) }
                    }
                } else {
                    Text("主播已关闭评论", color = Color.Gray, modifier = Modifier.padding(top = 8.dp))
                }
            }
        }
    }
}
