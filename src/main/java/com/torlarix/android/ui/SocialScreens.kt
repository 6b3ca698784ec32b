/*
 * Builds the social screens: the video and live feed with its tabs, video and live-room details,
 * the live room list, an author's page, the video and drama publish forms, the storefront, and a
 * stream player. Every screen gathers its data by collecting `StateFlow`s from the shared
 * `SocialViewModel`. Each one starts its loads in `LaunchedEffect`s keyed on the id or tab it
 * shows, and user actions go back to the view model or to the navigation lambdas the caller passes
 * in. Some one-shot flags, such as `createdLiveId` and `publishSuccess`, are cleared by the screen
 * that consumes them before it navigates. `StreamPlayer` wraps a platform `VideoView` and keeps
 * its own failure and retry state.
 */
package com.torlarix.android.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import android.widget.MediaController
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
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.torlarix.android.data.LiveMessage
import com.torlarix.android.data.LiveRoom
import com.torlarix.android.data.Product
import com.torlarix.android.data.StorefrontData
import com.torlarix.android.data.VideoItem
import kotlinx.coroutines.delay

/**
 * Tabbed feed: the live tab shows `LiveFeedScreen` with a search bar. Every other tab shows
 * `VideoFeedScreen` over the video list loaded for that tab's id.
 */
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
    // Starts on "recommend", the fifth tab. `selectedTab` is only ever set to one of the ids in
    // `tabs`, so the `indexOfFirst` lookup below always finds a tab.
    var selectedTab by remember { mutableStateOf("recommend") }
    var searchText by remember { mutableStateOf("") }
    // `searchText` is what is typed; `searchKeyword` is only set when the search button is
    // pressed. The polling effect is keyed on the keyword, so typing alone never triggers a
    // search.
    var searchKeyword by remember { mutableStateOf("") }
    val tabs = listOf("city" to "同城", "hot" to "热点", "drama" to "短剧", "live" to "直播", "recommend" to "推荐")

    // The first load passes no tab id, even though the initial tab is "recommend". Later tab taps
    // pass their own id.
    LaunchedEffect(Unit) { viewModel.loadVideos() }
    // While the live tab is shown, refresh the room list (or search results) every 10 seconds
    LaunchedEffect(selectedTab, searchKeyword) {
        // This effect restarts whenever the tab or keyword changes, which cancels the previous
        // loop. On any tab other than live the block returns at once, so polling stops as soon as
        // the user leaves the tab.
        if (selectedTab == "live") {
            while (true) {
                // A blank keyword polls the normal room list; otherwise the same search is
                // repeated on every tick.
                if (searchKeyword.isBlank()) viewModel.loadLiveRooms(true) else viewModel.searchLiveRooms(searchKeyword)
                delay(10_000)
            }
        }
    }

    Column {
        TabRow(selectedTabIndex = tabs.indexOfFirst { it.first == selectedTab }, containerColor = Color.Black, contentColor = Color.White) {
            tabs.forEach { (id, title) ->
                Tab(selected = selectedTab == id, onClick = { selectedTab = id; if (id == "live") viewModel.loadLiveRooms(true) else viewModel.loadVideos(id) }, text = {
                    Text(title, modifier = Modifier.padding(12.dp), fontWeight = FontWeight.SemiBold)
                })
            }
        }
        if (selectedTab == "live") {
            Row(modifier = Modifier.fillMaxWidth().background(Color.Black).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Clearing the field also clears the keyword, so polling goes back to the full
                // room list without the search button being pressed.
                OutlinedTextField(value = searchText, onValueChange = { searchText = it; if (it.isBlank()) searchKeyword = "" }, modifier = Modifier.weight(1f), placeholder = { Text("搜索直播间") }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedContainerColor = Color.Black, unfocusedContainerColor = Color.Black, focusedBorderColor = Color.White, unfocusedBorderColor = Color.Gray))
                // The keyword is trimmed, so a whitespace-only query becomes "" and counts as no
                // search.
                TextButton(onClick = { searchKeyword = searchText.trim() }) { Text("搜索", color = Color.White) }
            }
        } else if (selectedTab == "drama") {
            Row(modifier = Modifier.fillMaxWidth().background(Color.Black), horizontalArrangement = Arrangement.End) {
                // Publishing a drama needs a session; a guest is sent to login instead.
                TextButton(onClick = { if (isLoggedIn) onDramaPublish() else onLogin() }) { Text("发布短剧", color = Color.White) }
            }
        }
        ErrorView(error)
        if (selectedTab == "live") {
            LiveFeedScreen(viewModel, liveRooms, isLoggedIn, onLogin, onProduct)
        } else {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
                // An empty list shows a placeholder rather than an empty pager.
                if (videos.isEmpty()) EmptyView("暂无推荐内容") else VideoFeedScreen(viewModel, videos, isLoggedIn, onLogin, onAuthor, onProduct, onVideo, onPublish)
            }
        }
    }
}

/**
 * Shows one video: a header for `isType` of 2 or more, otherwise one full-width image per entry in
 * `images`. The info block and the linked products follow.
 */
@Composable
fun VideoDetailScreen(id: Long, viewModel: SocialViewModel, isLoggedIn: Boolean, onLogin: () -> Unit, onBack: () -> Unit, onProduct: (Long) -> Unit, onStorefront: (Long) -> Unit) {
    val currentVideo by viewModel.currentVideo.collectAsState()
    val error by viewModel.error.collectAsState()
    // Keyed on `id`, so opening another video reloads even if this composable stays in place.
    LaunchedEffect(id) { viewModel.loadVideo(id) }
    LazyColumn {
        item { VideoDetailBackBar(onBack) }
        item { ErrorView(error) }
        currentVideo?.let { video ->
            if (video.isType >= 2) item { VideoDetailHeader(video) } else items(video.images) { image -> VideoDetailImage(image, video) }
            item { VideoDetailInfoItem(video, onStorefront, isLoggedIn, viewModel, onLogin) }
            items(video.products) { product -> VideoDetailProduct(product, onProduct) }
        }
    }
}

/**
 * Live room list. Its start button creates a room and, once the view model reports the new id,
 * switches to broadcasting that room.
 */
@Composable
fun LiveScreen(viewModel: SocialViewModel, isLoggedIn: Boolean, onLogin: () -> Unit, onRoom: (Long) -> Unit, onBroadcast: (Long) -> Unit) {
    val liveRooms by viewModel.liveRooms.collectAsState()
    val error by viewModel.error.collectAsState()
    val isLoading by viewModel.loading.collectAsState()
    val createdLiveId by viewModel.createdLiveId.collectAsState()
    LaunchedEffect(Unit) { viewModel.loadLiveRooms() }
    // The id is set back to null before navigating, so coming back to this screen does not start
    // broadcasting again. The effect then reruns with null and does nothing.
    LaunchedEffect(createdLiveId) { createdLiveId?.let { viewModel.createdLiveId.value = null; onBroadcast(it) } }
    Column {
        AppTopBar("直播") {
            // The button is disabled while a load is in flight, which keeps taps from creating
            // several rooms; `LiveStartLabel` shows the in-progress text.
            TextButton(onClick = { if (isLoggedIn) viewModel.createLive() else onLogin() }, enabled = !isLoading) { LiveStartLabel(isLoading) }
        }
        ErrorView(error)
        LazyColumn { if (liveRooms.isEmpty()) item { EmptyView("暂无直播间") }; items(liveRooms) { room -> LiveRoomItem(room, onRoom) } }
    }
}

/**
 * Live room: the player, owner controls, likes, the push address for the owner, chat messages and
 * a send box. Owner-only items compare `live.uid` with the `uid` argument.
 */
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
                // Status 1 switches the label to "continue streaming" and, on the next line, shows
                // the end button.
                if (live.uid == uid) Button(onClick = onBroadcast) { Text(if (live.status == 1) "继续推流" else "开启摄像头直播") }
                if (live.uid == uid && live.status == 1) OutlinedButton(onClick = { viewModel.changeLiveStatus(id, false) }) { Text("结束") }
                TextButton(onClick = { if (isLoggedIn) viewModel.likeLive(id) else onLogin() }) { Text("点赞 ${live.likes}") }
            }
            // The push address is shown only to the owner, and only when the server returned one.
            if (live.uid == uid && live.pushUrl != null) Column(modifier = Modifier.padding(horizontal = 12.dp)) {
                Text("系统推流地址", fontWeight = FontWeight.Bold)
                Text(live.pushUrl, color = Color.Gray, fontSize = 12.sp)
                Text("请将视频源推送到此地址，再开始直播", color = Color.Gray, fontSize = 12.sp)
            }
            LazyColumn(modifier = Modifier.weight(1f).padding(12.dp)) { items(liveMessages) { row -> LiveMessageItem(row) } }
            Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(value = message, onValueChange = { message = it }, modifier = Modifier.weight(1f), label = { Text("说点什么") })
                // A guest goes to login; blank text is ignored. The field is cleared right after
                // the send call, without waiting for its result.
                Button(onClick = { if (!isLoggedIn) onLogin() else if (message.isNotBlank()) { viewModel.sendLiveMessage(id, message); message = "" } }, modifier = Modifier.padding(start = 8.dp)) { Text("发送") }
            }
        }
    }
}

@Composable
private fun VideoDetailBackBar(onBack: () -> Unit) {
    AppTopBar("视频详情", onBack)
}

/**
 * One image of an image-type video, using the video title as its description.
 */
@Composable
private fun VideoDetailImage(url: String, video: VideoItem) {
    AsyncImage(model = url, contentDescription = video.title, modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
}

@Composable
private fun VideoDetailProduct(product: Product, onProduct: (Long) -> Unit) {
    Row(Modifier.fillMaxWidth().clickable { onProduct(product.id) }.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(model = product.image, contentDescription = product.name, modifier = Modifier.size(64.dp), contentScale = ContentScale.Crop)
        Text(product.name, Modifier.weight(1f).padding(horizontal = 10.dp), maxLines = 2)
        // The price is formatted by `money` and shown in the accent red.
        Text(money(product.price), color = Color(0xFFE93323), fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun LiveStartLabel(loading: Boolean) {
    // Shows the in-progress text while a room is being created.
    Text(if (loading) "创建中..." else "开播")
}

@Composable
private fun LiveRoomItem(room: LiveRoom, onRoom: (Long) -> Unit) {
    Row(Modifier.fillMaxWidth().clickable { onRoom(room.id) }.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Falls back to the host's avatar when the room has no cover.
        AsyncImage(model = room.coverUrl ?: room.avatar, contentDescription = room.title, modifier = Modifier.size(72.dp).background(Color.DarkGray), contentScale = ContentScale.Crop)
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(room.title, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(room.nickname ?: "主播", color = Color.Gray, fontSize = 13.sp)
        }
        // Status 1 counts as live and shows the viewer count in red; any other status is shown as
        // not live.
        Text(if (room.status == 1) "直播中 ${room.viewers}" else "未开播", color = if (room.status == 1) Color(0xFFFF2D55) else Color.Gray, fontSize = 13.sp)
    }
}

@Composable
private fun LiveMessageItem(msg: LiveMessage) {
    // Messages without a nickname are shown under a generic audience label.
    Text("${msg.nickname ?: "观众"}：${msg.content}", modifier = Modifier.padding(vertical = 3.dp))
}

// The author's page: the profile card (follow, alerts, publish) and their works, each opening its video.
@Composable
fun AuthorProfileScreen(uid: Long, currentUserId: Long, social: SocialViewModel, onBack: () -> Unit, onVideoClick: (Long) -> Unit, onCreateVideo: () -> Unit) {
    // `profile` can still hold the previously loaded author until `loadAuthor(uid)` replaces it.
    val profile by social.authorProfile.collectAsState()
    val error by social.error.collectAsState()
    LaunchedEffect(uid) { social.loadAuthor(uid) }
    LazyColumn {
        item { AppTopBar(profile?.user?.nickname ?: "达人主页", onBack) }
        item { ErrorView(error) }
        profile?.let { data ->
            item { AuthorProfileItem(data, uid, currentUserId, social, onCreateVideo) }
            if (data.contents.isEmpty()) item { EmptyView("暂无作品") }
            items(data.contents) { video ->
                Row(Modifier.fillMaxWidth().clickable(onClick = VideoItemClick(onVideoClick, video)).padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A work without a cover uses its first image; with neither, the grey
                    // background remains.
                    AsyncImage(model = video.coverUrl ?: video.images.firstOrNull(), contentDescription = video.title, modifier = Modifier.size(96.dp).background(Color.DarkGray), contentScale = ContentScale.Crop)
                    // Shows the description when the title is blank.
                    Text(video.title.ifBlank { video.content.orEmpty() }, Modifier.padding(horizontal = 10.dp), maxLines = 3)
                }
            }
        }
    }
}

/**
 * Thin wrapper over the shared form that sends the result to `publishVideo`.
 */
@Composable
fun VideoPublishScreen(vm: SocialViewModel, onBack: () -> Unit, extractCompat: Boolean = false) {
    PublishVideoForm(vm, "发布视频", onBack) { title, videoUrl, coverUrl, content -> vm.publishVideo(title, videoUrl, coverUrl, content) }
}

/**
 * Same form as the video publisher, with `publishDrama` as the publish action.
 */
@Composable
fun DramaPublishScreen(social: SocialViewModel, onBack: () -> Unit) {
    PublishVideoForm(social, "发布短剧", onBack) { title, videoUrl, coverUrl, content -> social.publishDrama(title, videoUrl, coverUrl, content) }
}

// A video already uploaded (e.g. from the camera) is used as it is; another one can be picked and
// uploaded here. Publishing needs the uploaded video and a title, then the screen goes back.
@Composable
private fun PublishVideoForm(vm: SocialViewModel, screenTitle: String, onBack: () -> Unit, publish: (String, String, String, String) -> Unit) {
    val context = LocalContext.current
    val videoUrl by vm.uploadedVideoUrl.collectAsState()
    val coverUrl by vm.uploadedCoverUrl.collectAsState()
    val status by vm.uploadStatus.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    val success by vm.publishSuccess.collectAsState()
    var title by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    // A cancelled pick returns a null uri and is ignored. Otherwise the upload starts right away,
    // and the view model then fills in the video and cover URLs this form collects.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? -> if (uri != null) vm.uploadVideo(uri, context.contentResolver) }
    // Clears a `true` left over from an earlier publish, so opening the form does not send the
    // user straight back.
    LaunchedEffect(Unit) { vm.publishSuccess.value = false }
    // Reads the flow's live value rather than the captured `success`, so a flag already cleared by
    // the entry reset does not cause navigation. The flag is reset before `onBack`, so the next
    // form starts clean.
    LaunchedEffect(success) { if (vm.publishSuccess.value) { vm.publishSuccess.value = false; onBack() } }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AppTopBar(screenTitle, onBack)
        ErrorView(error)
        status?.let { Text(it, color = Color.Gray) }
        coverUrl?.let { AsyncImage(model = it, contentDescription = "视频封面", modifier = Modifier.fillMaxWidth().height(200.dp), contentScale = ContentScale.Crop) }
        OutlinedButton(onClick = { picker.launch("video/*") }, enabled = !loading) { Text(if (videoUrl == null) "选择视频" else "重新选择视频") }
        OutlinedTextField(value = title, onValueChange = { title = it }, modifier = Modifier.fillMaxWidth(), label = { Text("标题") }, singleLine = true)
        OutlinedTextField(value = content, onValueChange = { content = it }, modifier = Modifier.fillMaxWidth(), label = { Text("简介") }, minLines = 3)
        // The cover may be sent as an empty string. The button is enabled only when the video URL
        // is non-blank and the title is not blank, so a title of spaces alone cannot be published.
        Button(onClick = { publish(title.trim(), videoUrl.orEmpty(), coverUrl.orEmpty(), content.trim()) }, enabled = !loading && !videoUrl.isNullOrBlank() && title.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Text("发布") }
    }
}

/**
 * Storefront of user `uid`. Anyone can view it; the signed-in owner also gets an editor and remove
 * buttons on products.
 */
@Composable
fun StorefrontScreen(uid: Long, viewModel: SocialViewModel, isLoggedIn: Boolean, onLogin: () -> Unit, onBack: () -> Unit, onProduct: (Long) -> Unit) {
    val storefrontData by viewModel.storefront.collectAsState()
    val error by viewModel.error.collectAsState()
    val me by viewModel.session.user.collectAsState()
    // Editor fields are held here and passed into `StorefrontItemContent`, so they survive while
    // that item is recomposed.
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val draftText = remember { mutableStateOf("") }
    LaunchedEffect(uid) { viewModel.loadStorefront(uid) }
    // Refills the name and description whenever a different storefront object loads, replacing any
    // unsaved edits with the server values.
    LaunchedEffect(storefrontData?.storefront) { name.value = storefrontData?.storefront?.name.orEmpty(); description.value = storefrontData?.storefront?.description.orEmpty() }
    LazyColumn {
        item { AppTopBar("橱窗", onBack) }
        item { ErrorView(error) }
        storefrontData?.let { data ->
            item { StorefrontHeader(data) }
            // The editor is shown only to the signed-in owner, once the requested uid's data has
            // loaded.
            if (isLoggedIn && data.uid == uid && me?.uid == uid) item { StorefrontItemContent(viewModel, uid, data, name, description, draftText)(this) }
            if (data.products.isEmpty()) item { Text("暂无商品", modifier = Modifier.padding(12.dp), color = Color.Gray) }
            // The flag passed as `isLoggedIn` is really "signed in as this storefront's owner";
            // the product row checks the data's uid on top of it.
            items(data.products) { item -> StorefrontProduct(item, onProduct, isLoggedIn && me?.uid == uid, data, uid, viewModel) }
        }
        // Guests get a login prompt under the product list.
        if (!isLoggedIn) item { LoginPrompt(onLogin) }
    }
}

// Storefront avatar, name (or the owner's nickname), nickname and description.
@Composable
private fun StorefrontHeader(data: StorefrontData) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(model = data.storefront?.avatar ?: data.avatar, contentDescription = data.nickname, modifier = Modifier.size(56.dp), contentScale = ContentScale.Crop)
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            // A blank storefront name is turned into null so that the nickname is shown. For
            // example, name "" with nickname "Ann" displays "Ann" twice, bold then grey.
            Text(data.storefront?.name?.ifBlank { null } ?: data.nickname, fontWeight = FontWeight.Bold, fontSize = 17.sp)
            Text(data.nickname, color = Color.Gray, fontSize = 13.sp)
            data.storefront?.description?.let { Text(it, fontSize = 13.sp) }
        }
    }
}

// One storefront product; a tap opens it, and the owner also gets a remove button.
@Composable
private fun StorefrontProduct(item: Product, onProduct: (Long) -> Unit, isLoggedIn: Boolean, data: StorefrontData, uid: Long, viewModel: SocialViewModel) {
    Row(Modifier.fillMaxWidth().clickable(onClick = ProductClickAction(onProduct, item)).padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(model = item.image, contentDescription = item.name, modifier = Modifier.size(64.dp), contentScale = ContentScale.Crop)
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(item.name, maxLines = 2)
            Text(money(item.price), color = Color(0xFFE93323), fontWeight = FontWeight.Bold)
        }
        // Besides the owner flag, the loaded data must belong to `uid`, so products of a stale
        // storefront never get a remove button.
        if (isLoggedIn && data.uid == uid) TextButton(onClick = RemoveStorefrontProductAction(viewModel, uid, item)) { Text("移除") }
    }
}
/**
 * Plays `url` in a `VideoView`. When playback fails it shows an overlay with a retry button, and
 * for `.m3u8` streams it retries by itself every 5 seconds, for a host who has not started pushing
 * yet.
 */
@Composable
fun StreamPlayer(url: String, modifier: Modifier) {
    // Keyed on `url`, so switching streams starts with no failure.
    var failed by remember(url) { mutableStateOf(false) }
    // The effect restarts when `failed` changes. For example, an error on an `.m3u8` url sets
    // `failed` to true, and 5000 ms later it goes back to false, which makes `update` load the URI
    // again. Other urls wait for the retry button.
    LaunchedEffect(url, failed) {
        if (failed && url.contains(".m3u8")) {
            kotlinx.coroutines.delay(5000)
            failed = false
        }
    }
    // A blank url shows a placeholder and returns before any `VideoView` is created.
    if (url.isBlank()) {
        Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
            Text("暂无可播放的视频", color = Color.White)
        }
        return
    }
    Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        // Keyed on url too: the factory's listeners write the failure state of the url they play.
        key(url) { AndroidView(
            factory = { context ->
                VideoView(context).apply {
                    setMediaController(MediaController(context))
                    setVideoURI(Uri.parse(url))
                    // A prepared stream clears any failure and starts playing.
                    setOnPreparedListener { failed = false; start() }
                    // Returning true tells `VideoView` the error is handled, so it shows no error
                    // dialog of its own; the overlay below shows one instead.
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
        ) }
        // Drawn over the player. The message depends on whether the url is an HLS stream, and the
        // retry button clears `failed` to reload it.
        if (failed) Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(if (url.contains(".m3u8")) "等待主播推流，推流后即可观看" else "视频暂时无法播放", color = Color.White)
            TextButton({ failed = false }) { Text("重试", color = Color.White) }
        }
    }
}
