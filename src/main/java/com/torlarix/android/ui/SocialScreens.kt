package com.torlarix.android.ui

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay

@Composable
fun VideosScreen(
    viewModel: SocialViewModel,
    isLoggedIn: Boolean,
    onLogin: () -> Unit,
    onVideo: (Long) -> Unit,
    onLiveRoom: (Long) -> Unit,
    onAuthor: (Long) -> Unit,
    onProduct: (Long) -> Unit,
    onPublish: () -> Unit,
    onDramaPublish: () -> Unit
) {
    val videos by viewModel.videos.collectAsState()
    val liveRooms by viewModel.liveRooms.collectAsState()
    val error by viewModel.error.collectAsState()
    var selectedTab by remember { mutableStateOf("recommend") }
    var searchText by remember { mutableStateOf("") }
    var searchKeyword by remember { mutableStateOf("") }
    val tabs = listOf("city" to "同城", "hot" to "热点", "drama" to "短剧", "live" to "直播", "recommend" to "推荐")

    // Loads the default feed once. Later feeds are loaded by the tab click handlers.
    LaunchedEffect(Unit) { viewModel.loadVideos() }
    // While the live tab is shown, refresh the room list (or search results) every 10 seconds
    LaunchedEffect(selectedTab, searchKeyword) {
        if (selectedTab == "live") {
            while (true) {
                if (searchKeyword.isBlank()) viewModel.loadLiveRooms(true) else viewModel.searchLiveRooms(searchKeyword)
                delay(10_000)
            }
        }
    }

    Column {
        // The starting tab "recommend" is in the list and only list ids are assigned, so the index
        // is never -1.
        TabRow(selectedTabIndex = tabs.indexOfFirst { it.first == selectedTab }, containerColor = Color.Black, contentColor = Color.White) {
            tabs.forEach { (id, title) ->
                Tab(selected = selectedTab == id, onClick = { selectedTab = id; if (id == "live") viewModel.loadLiveRooms(true) else viewModel.loadVideos(id) }, text = {
                    Text(title, modifier = Modifier.padding(12.dp), fontWeight = FontWeight.SemiBold)
                })
            }
        }
        if (selectedTab == "live") {
            Row(modifier = Modifier.fillMaxWidth().background(Color.Black).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Typing does not search. Clearing the field resets the keyword so polling goes
                // back to the full room list.
                OutlinedTextField(value = searchText, onValueChange = { searchText = it; if (it.isBlank()) searchKeyword = "" }, modifier = Modifier.weight(1f), placeholder = { Text("搜索直播间") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedContainerColor = Color.Black, unfocusedContainerColor = Color.Black, focusedBorderColor = Color.White, unfocusedBorderColor = Color.Gray))
                // The keyword is trimmed, so a search of only spaces counts as blank and lists all
                // rooms.
                TextButton(onClick = { searchKeyword = searchText.trim() }) { Text("搜索", color = Color.White) }
            }
        } else if (selectedTab == "drama") {
            Row(modifier = Modifier.fillMaxWidth().background(Color.Black), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = { if (isLoggedIn) onDramaPublish() else onLogin() }) { Text("发布短剧", color = Color.White) }
            }
        }
        ErrorView(error)
        if (selectedTab == "live") {
            LiveFeedScreen(viewModel, liveRooms, isLoggedIn, onLogin, onProduct)
        } else {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
                if (videos.isEmpty()) EmptyView("暂无推荐内容") else VideoFeedScreen(viewModel, videos, isLoggedIn, onLogin, onAuthor, onProduct)
            }
        }
    }
}

@Composable
fun VideoDetailScreen(id: Long, viewModel: SocialViewModel, isLoggedIn: Boolean, onLogin: () -> Unit, onBack: () -> Unit, onProduct: (Long) -> Unit, onStorefront: (Long) -> Unit) {
    val currentVideo by viewModel.currentVideo.collectAsState()
    val error by viewModel.error.collectAsState()
    LaunchedEffect(id) { viewModel.loadVideo(id) }
    LazyColumn {
        item { VideoDetailBackBar(onBack) }
        item { ErrorView(error) }
        currentVideo?.let { video ->
            if (video.isType() >= 2) item { VideoDetailVideo(video) } else items(video.images) { image -> VideoDetailImage(image, video) }
            item { VideoDetailActions(video, onStorefront, isLoggedIn, viewModel, onLogin) }
            items(video.products) { product -> VideoDetailProduct(product, onProduct) }
        }
    }
}

@Composable
fun LiveScreen(viewModel: SocialViewModel, isLoggedIn: Boolean, onLogin: () -> Unit, onRoom: (Long) -> Unit, onBroadcast: (Long) -> Unit) {
    val liveRooms by viewModel.liveRooms.collectAsState()
    val error by viewModel.error.collectAsState()
    val isLoading by viewModel.loading.collectAsState()
    val createdLiveId by viewModel.createdLiveId.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadLiveRooms() }
    // The id is cleared before navigating so the same created room does not trigger navigation
    // again on recomposition or on return to this screen.
    LaunchedEffect(createdLiveId) { createdLiveId?.let { viewModel.createdLiveId.value = null; onBroadcast(it) } }
    Column {
        AppTopBar("直播") {
            // Disabled while loading so repeated taps cannot start several createLive calls.
            TextButton(onClick = { if (isLoggedIn) viewModel.createLive() else onLogin() }, enabled = !isLoading) { LiveStartLabel(isLoading) }
        }
        ErrorView(error)
        LazyColumn { if (liveRooms.isEmpty()) item { EmptyView("暂无直播间") }; items(liveRooms) { room -> LiveRoomItem(room, onRoom) } }
    }
}

@Composable
fun LiveDetailScreen(id: Long, uid: Long, viewModel: SocialViewModel, isLoggedIn: Boolean, onLogin: () -> Unit, onBack: () -> Unit, onBroadcast: () -> Unit) {
    val currentLive by viewModel.currentLive.collectAsState()
    val liveMessages by viewModel.liveMessages.collectAsState()
    val error by viewModel.error.collectAsState()
    var message by remember { mutableStateOf("") }
    LaunchedEffect(id) { viewModel.loadLiveRoom(id) }
    Column(modifier = Modifier.fillMaxSize()) {
        AppTopBar(currentLive?.title ?: "直播间", onBack)
        ErrorView(error)
        currentLive?.let { live ->
            StreamPlayer(live.streamUrl, Modifier.fillMaxWidth().height(240.dp))
            Row(modifier = Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Broadcast controls appear only for the room owner. The end button needs status 1
                // as well.
                if (live.uid == uid) Button(onClick = onBroadcast) { Text(if (live.status == 1) "继续推流" else "开启摄像头直播") }
                if (live.uid == uid && live.status == 1) OutlinedButton(onClick = { viewModel.changeLiveStatus(id, false) }) { Text("结束") }
                TextButton(onClick = { if (isLoggedIn) viewModel.likeLive(id) else onLogin() }) { Text("点赞 ${live.likes}") }
            }
            // The push address is shown only to the owner and only when the server returned one.
            if (live.uid == uid && live.pushUrl != null) Column(modifier = Modifier.padding(horizontal = 12.dp)) {
                Text("系统推流地址", fontWeight = FontWeight.Bold)
                Text(live.pushUrl, color = Color.Gray, fontSize = 12.sp)
                Text("请将视频源推送到此地址，再开始直播", color = Color.Gray, fontSize = 12.sp)
            }
            LazyColumn(modifier = Modifier.weight(1f).padding(12.dp)) { items(liveMessages) { row -> LiveMessageItem(row) } }
            Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(value = message, onValueChange = { message = it }, modifier = Modifier.weight(1f), label = { Text("说点什么") })
                // Logged-out users are sent to login. Blank text is ignored, and the field is
                // cleared only after a send is issued.
                Button(onClick = { if (!isLoggedIn) onLogin() else if (message.isNotBlank()) { viewModel.sendLiveMessage(id, message); message = "" } }, modifier = Modifier.padding(start = 8.dp)) { Text("发送") }
            }
        }
    }
}

@Composable
fun StorefrontScreen(uid: Long, viewModel: SocialViewModel, isLoggedIn: Boolean, onLogin: () -> Unit, onBack: () -> Unit, onProduct: (Long) -> Unit) {
    val storefrontData by viewModel.storefront.collectAsState()
    val error by viewModel.error.collectAsState()
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val draftText = remember { mutableStateOf("") }
    LaunchedEffect(uid) { viewModel.loadStorefront(uid) }
    // Re-runs when the loaded storefront changes, overwriting any unsaved edits in the name and
    // description fields.
    LaunchedEffect(storefrontData?.storefront) { name.value = storefrontData?.storefront?.name.orEmpty(); description.value = storefrontData?.storefront?.description.orEmpty() }
    LazyColumn {
        item { StorefrontBackBar(onBack) }
        item { ErrorView(error) }
        storefrontData?.let { data ->
            item { StorefrontHeader(data) }
            // The editor is shown only when logged in and the loaded data's uid equals the
            // requested uid.
            if (isLoggedIn && data.uid == uid) item { StorefrontEditor(viewModel, uid, data, name, description, draftText) }
            if (data.products.isEmpty()) item { Text("暂无商品", modifier = Modifier.padding(12.dp), color = Color.Gray) }
            items(data.products) { item -> StorefrontProduct(item, onProduct, isLoggedIn, data, uid, viewModel) }
        }
        if (!isLoggedIn) item { StorefrontLoginHint(onLogin) }
    }
}
@Composable
fun StreamPlayer(url: String, modifier: Modifier) {
    // Keyed on url, so a new stream starts without the previous stream's failure.
    var failed by remember(url) { mutableStateOf(false) }
    // For HLS (.m3u8) urls a failure usually means the host has not started pushing yet, so the
    // error is cleared after 5 seconds. That recomposes and makes update reload the stream,
    // polling until it plays.
    LaunchedEffect(url, failed) {
        if (failed && url.contains(".m3u8")) {
            kotlinx.coroutines.delay(5000)
            failed = false
        }
    }
    // The early return comes after remember and LaunchedEffect, so those calls run in the same
    // order whether or not the url is blank.
    if (url.isBlank()) {
        Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
            Text("暂无可播放的视频", color = Color.White)
        }
        return
    }
    Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        AndroidView(
            factory = { context ->
                VideoView(context).apply {
                    setMediaController(MediaController(context))
                    setVideoURI(Uri.parse(url))
                    setOnPreparedListener { failed = false; start() }
                    // Returning true marks the error as handled, so VideoView shows no dialog of
                    // its own and the overlay below is the only feedback.
                    setOnErrorListener { _, _, _ -> failed = true; true }
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                if (view.tag != url || !failed) {
                    view.tag = url
                    view.setVideoURI(Uri.parse(url))
                }
            },
            onRelease = { view -> view.stopPlayback() }
        )
        if (failed) Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(if (url.contains(".m3u8")) "等待主播推流，推流后即可观看" else "视频暂时无法播放", color = Color.White)
            TextButton({ failed = false }) { Text("重试", color = Color.White) }
        }
    }
}
