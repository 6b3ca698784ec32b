/*
 * Builds the host's live room screen. It loads the room through SocialViewModel, shows mode tabs,
 * the cover, title, location, topic and product controls, and pushes a GenericStream to the room's
 * push URL. All screen state is remember'd Compose state inside LiveBroadcastScreen.
 * Activity-result launchers for permissions, screen capture, image picking and location write back
 * into that state, and setting edits go to updateLiveSettings keyed by the room id. Voice and
 * virtual rooms get an audio-only stream from a LaunchedEffect, while video and game rooms get one
 * from the AndroidView factory; a keyed DisposableEffect stops and releases each stream when it is
 * replaced or the screen goes away. The top-level helpers after the screen take MutableState
 * holders and run similar steps outside a composable: mode selection, building a stream kept in a
 * SurfaceView's tag, release, location and effects.
 */
package com.torlarix.android.ui

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.FlipCameraAndroid
import androidx.compose.material.icons.filled.Hd
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.pedro.common.ConnectChecker
import com.pedro.encoder.input.gl.render.filters.BeautyFilterRender
import com.pedro.encoder.input.gl.render.filters.EarlyBirdFilterRender
import com.pedro.encoder.input.gl.render.filters.GreyScaleFilterRender
import com.pedro.encoder.input.gl.render.filters.SaturationFilterRender
import com.pedro.encoder.input.gl.render.filters.SepiaFilterRender
import com.pedro.encoder.input.sources.audio.MicrophoneSource
import com.pedro.encoder.input.sources.video.Camera2Source
import com.pedro.encoder.input.sources.video.NoVideoSource
import com.pedro.encoder.input.sources.video.ScreenSource
import com.pedro.encoder.input.sources.video.VideoSource
import com.pedro.library.generic.GenericStream
import com.torlarix.android.ScreenCaptureService
import com.torlarix.android.data.LiveRoom
import com.torlarix.android.data.Product
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * id picks the room: currentLive is used only when its id matches, so a room left over from
 * elsewhere reads as null until loadLiveRoom(id) delivers this one. uid is compared with the
 * loaded room's uid to enable the start button.
 */
@Composable
fun LiveBroadcastScreen(id: Long, uid: Long, viewModel: SocialViewModel, onCamera: () -> Unit, onInspiration: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val currentLive by viewModel.currentLive.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val uploadedImage by viewModel.lastUploadedImage.collectAsState()
    val productOptions by viewModel.liveProductOptions.collectAsState()
    // Starts from the current camera and microphone grant and is afterwards updated only by
    // permissionLauncher's result, so a grant made outside this screen shows only after the screen
    // is recreated.
    var granted by remember { mutableStateOf(hasBroadcastPermissions(context)) }
    // The one stream in use. Only the voice LaunchedEffect or the AndroidView factory set it. It
    // is cleared by the keyed DisposableEffect once that stream is released.
    var stream by remember { mutableStateOf<GenericStream?>(null) }
    // The SurfaceView most recently made by the factory. The moderation loop reads frames from it,
    // and onRelease clears it only if it is still the same view.
    var previewView by remember { mutableStateOf<SurfaceView?>(null) }
    val moderationMessage by viewModel.moderationMessage.collectAsState()
    // Non-null once screen capture is granted. In game mode it switches the video source to
    // ScreenSource, and because it is a key of the AndroidView block, setting it rebuilds the
    // view.
    var projection by remember { mutableStateOf<MediaProjection?>(null) }
    // Becomes true only in onConnectionSuccess. It turns false on a user stop, a failure, a
    // disconnect, an auth error or a moderation message containing "断播".
    var streaming by remember { mutableStateOf(false) }
    // Set only when the game tab is tapped, so that the capture result also saves mode "game". The
    // start button launches capture without it, because the room is already in game mode there.
    var pendingGame by remember { mutableStateOf(false) }
    var connecting by remember { mutableStateOf(false) }
    // The screen's own message line, shown above the view model's error. It carries failures and
    // also plain notices such as the copy confirmation.
    var streamError by remember { mutableStateOf<String?>(null) }
    var beautyOn by remember { mutableStateOf(false) }
    var muted by remember { mutableStateOf(false) }
    // Key of the open dialog, read by the when block at the end of the screen; null means no
    // dialog is open.
    var dialog by remember { mutableStateOf<String?>(null) }
    // Marks that the next uploaded image is meant as the cover, so that uploads made elsewhere are
    // not applied to the room.
    var changingCover by remember { mutableStateOf(false) }
    val currentRoom = currentLive?.takeIf { it.id == id }
    // Until the room loads, the screen behaves as a video room at "hd" quality.
    val mode = currentRoom?.mode ?: "video"
    val quality = currentRoom?.quality ?: "hd"
    val modeLabel = when (mode) { "computer" -> "电脑"; "game" -> "手游"; "voice" -> "语音"; "virtual" -> "虚拟"; else -> "视频" }

    // Wraps the pairs into one map for updateLiveSettings; for example save("title" to "abc")
    // sends {title=abc} for this room id.
    fun save(vararg values: Pair<String, Any>) {
        viewModel.updateLiveSettings(id, mapOf(*values))
    }

    // Applies the chosen picture effect to the running stream and closes the dialog.
    fun selectEffect(effect: String) {
        // With no stream yet, glInterface is null and no filter is set, but beautyOn and the
        // dialog still change below.
        val glInterface = stream?.getGlInterface()
        when (effect) {
            "美颜" -> glInterface?.setFilter(BeautyFilterRender())
            "清新" -> glInterface?.setFilter(SaturationFilterRender())
            "复古" -> glInterface?.setFilter(SepiaFilterRender())
            "黑白" -> glInterface?.setFilter(GreyScaleFilterRender())
            else -> glInterface?.clearFilters()
        }
        // Any effect other than "原图" counts as on, so after "黑白" the beauty tool reads on, and
        // tapping it then clears every filter.
        beautyOn = effect != "原图"
        dialog = null
    }

    // May be null. Every game-capture branch checks it first and otherwise falls through to its
    // other cases.
    val projectionManager = remember { context.getSystemService(MediaProjectionManager::class.java) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        granted = result.values.all { it }
        if (!granted) streamError = "需要摄像头和麦克风权限才能开播"
    }
    val projectionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null && projectionManager != null) {
            // The capture service is started before getMediaProjection, since recent Android
            // versions require a running media-projection foreground service when the projection
            // is obtained.
            context.startForegroundService(Intent(context, ScreenCaptureService::class.java))
            projection = projectionManager.getMediaProjection(result.resultCode, data)
            // The mode is saved only after the grant arrives, so a refused grant leaves the room
            // in its old mode.
            if (pendingGame) viewModel.updateLiveSettings(id, mapOf("mode" to "game"))
        } else {
            streamError = "未获得录屏授权，无法开始手游直播"
        }
        // Reset on both outcomes, so a later start-button capture request does not save the mode.
        pendingGame = false
    }
    val imageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // Set before the upload begins, so the effect keyed on uploadedImage treats the coming
            // result as the cover.
            changingCover = true
            viewModel.uploadImage(uri, context.contentResolver)
        }
    }
    // Uses only the last known fix of the first enabled provider that has one; it makes no fresh
    // location request. A SecurityException is handled like a missing fix: the manual location
    // dialog opens.
    val fetchLocation: () -> Unit = {
        val manager = context.getSystemService(LocationManager::class.java)
        val location = try {
            manager?.getProviders(true)?.firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        } catch (e: SecurityException) {
            null
        }
        if (location == null) {
            streamError = "暂时无法定位，请手动输入位置"
            dialog = "location"
        } else {
            // Locale.US keeps '.' as the decimal mark; for example latitude 31.230416 and
            // longitude 121.473701 are saved as "31.2304,121.4737".
            save("location" to String.format(Locale.US, "%.4f,%.4f", location.latitude, location.longitude))
        }
    }
    val locationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) {
            fetchLocation()
        } else {
            streamError = "定位权限未开启，请手动输入位置"
            dialog = "location"
        }
    }

    // Checks only coarse location; the launcher likewise asks only for coarse, and a refusal opens
    // the manual entry dialog.
    fun requestLiveLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fetchLocation()
        } else {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    // Reloads whenever id changes; until then currentRoom stays null and the start button is
    // disabled.
    LaunchedEffect(id) { viewModel.loadLiveRoom(id) }
    // Keyed on both values, because the upload result may arrive before or after changingCover is
    // set. For example, the user picks an image, changingCover turns true, then lastUploadedImage
    // turns non-blank, the effect reruns and saves cover_url.
    LaunchedEffect(uploadedImage, changingCover) {
        val image = uploadedImage
        if (changingCover && !image.isNullOrBlank()) {
            changingCover = false
            // Clearing the shared upload result stops the same image from being applied again when
            // this effect reruns.
            viewModel.lastUploadedImage.value = null
            // The cover is not one of the images a post or an application is waiting for.
            viewModel.pendingImages.value -= image
            viewModel.updateLiveSettings(id, mapOf("cover_url" to image))
        }
    }
    // While streaming, a preview frame is sent for moderation every 20 seconds.
    LaunchedEffect(streaming) {
        // The loop ends once streaming turns false, because the effect is relaunched on every
        // change of streaming. The first frame is captured right after the push connects.
        while (isActive && streaming) {
            val view = previewView
            if (view != null) {
                // A null bitmap, from a zero-sized view or a failed copy, is skipped, and the loop
                // still waits the full 20 seconds.
                captureLiveFrame(view)?.let { viewModel.uploadModerationFrame(id, it) }
            }
            delay(20_000)
        }
    }
    // Runs for each new message value. The push stops locally only when the message contains "断播";
    // every message opens the moderation dialog.
    LaunchedEffect(moderationMessage) {
        if (moderationMessage != null) {
            if (moderationMessage?.contains("断播") == true) {
                stream?.stopStream()
                streaming = false
            }
            dialog = "moderation"
        }
    }
    // Remembered per uid and id, and passed to each GenericStream built here. Its callbacks write
    // the screen's Compose state from the stream's events.
    val checker = remember(uid, id) {
        object : ConnectChecker {
            override fun onConnectionStarted(url: String) {
                // connecting disables the start button until one of the outcome callbacks below
                // clears it.
                connecting = true
            }

            override fun onConnectionSuccess() {
                connecting = false
                streaming = true
                streamError = null
                // The server marks the room live, so viewers find it.
                viewModel.changeLiveStatus(id, true)
            }

            override fun onConnectionFailed(reason: String) {
                connecting = false
                streaming = false
                // The stream is stopped explicitly on failure, so that its encoders do not keep
                // running after a failed connection.
                stream?.stopStream()
                streamError = "推流失败：$reason"
            }

            /**
             * A disconnect clears the flags but leaves streamError as it was, so an earlier
             * failure text stays visible.
             */
            override fun onDisconnect() {
                connecting = false
                streaming = false
            }

            override fun onAuthError() {
                connecting = false
                streaming = false
                streamError = "推流鉴权失败"
            }

            override fun onAuthSuccess() = Unit
        }
    }
    // The quality the video stream is built at: a new one applies once no push is running, as a
    // running push keeps its resolution (only its bitrate changes).
    var streamQuality by remember { mutableStateOf(quality) }
    // For example, choosing "fhd" while live changes quality right away and the bitrate on the
    // fly, but streamQuality stays "hd" until both streaming and connecting are false. The key
    // change then rebuilds the view at 1920x1080.
    LaunchedEffect(quality, streaming, connecting) { if (!streaming && !connecting) streamQuality = quality }
    // Maps each SurfaceView to the callback added in the factory, so onRelease can remove exactly
    // that callback from the holder.
    val surfaceCallbacks = remember { LinkedHashMap<SurfaceView, SurfaceHolder.Callback>() }
    // Keyed on stream: when a new stream replaces the old one, the old one (captured in active) is
    // stopped, taken off preview and released, in that order. The same happens on leaving the
    // screen or changing id or mode; a released stream still held is cleared, so the next mode
    // builds its own. The effect owns the stream it was keyed on only while that is still the one
    // in use, so a stream set meanwhile or already released is not released again.
    val keyedStream = stream
    DisposableEffect(id, mode, keyedStream) {
        val active = keyedStream.takeIf { it === stream }
        onDispose {
            active?.let {
                if (it.isStreaming) it.stopStream()
                if (it.isOnPreview) it.stopPreview()
                it.release()
                if (stream === it) stream = null
            }
        }
    }
    // The screen capture grant lasts for the whole screen and is given up only on leaving it, so
    // switching modes does not ask again. Its foreground service stops with it.
    DisposableEffect(Unit) {
        onDispose {
            projection?.stop()
            projection = null
            context.stopService(Intent(context, ScreenCaptureService::class.java))
        }
    }
    // Layers from bottom to top: the video or cover background, the top settings panel, the
    // computer-mode card, then the bottom tool panel.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The cover and dim overlay are shown for voice, virtual and computer rooms, and for game
        // rooms that do not yet have a projection; only video, and game with a projection, get a
        // live preview.
        if (mode != "video" && !(mode == "game" && projection != null)) {
            AsyncImage(model = currentRoom?.coverUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Box(Modifier.fillMaxSize().background(Color(0xAA101014)))
            if (mode == "voice" || mode == "virtual") {
                // Creates a stream only when none exists, so a quality change here does not
                // replace a voice stream. The arguments ask for 32000 Hz, stereo, 128 kbps audio.
                LaunchedEffect(granted, quality) {
                    if (granted && stream == null) {
                        val created = GenericStream(context, checker, NoVideoSource(), MicrophoneSource())
                        if (!created.prepareAudio(32000, true, 128000)) {
                            streamError = "当前设备不支持语音编码"
                        }
                        // The stream is kept even when audio preparation fails, so the start
                        // button still tries to push and the failure text stays shown.
                        stream = created
                    }
                }
                Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    AsyncImage(model = currentRoom?.coverUrl, contentDescription = "直播形象", modifier = Modifier.size(112.dp).clip(CircleShape).background(Color.DarkGray), contentScale = ContentScale.Crop)
                    Text(if (mode == "virtual") "虚拟形象已就绪" else "语音直播间", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 18.dp))
                    Text("声音将实时传给观众", color = Color(0xFFDDDDDD), modifier = Modifier.padding(top = 8.dp))
                }
            }
        } else if (granted) {
            // Changing mode or projection rebuilds the view and therefore a new stream with the
            // matching video source; the keyed DisposableEffect releases the old stream. So does a
            // new quality once no push runs, so the next start uses it.
            key(mode, projection, streamQuality) {
                AndroidView(
                    factory = { viewContext ->
                        SurfaceView(viewContext).also { view ->
                            previewView = view
                            val callback = object : SurfaceHolder.Callback {
                                // Nothing happens at creation: preview starts in surfaceChanged,
                                // after the factory has set stream.
                                override fun surfaceCreated(holder: SurfaceHolder) = Unit

                                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                                    val active = stream ?: return
                                    // Skipped when preview already runs, since surfaceChanged also
                                    // fires on resize.
                                    if (!active.isOnPreview) active.startPreview(view)
                                }

                                override fun surfaceDestroyed(holder: SurfaceHolder) {
                                    // Acts on whatever stream is current when the surface goes, so
                                    // the preview does not keep drawing into a dead surface.
                                    stream?.let { if (it.isOnPreview) it.stopPreview() }
                                }
                            }
                            surfaceCallbacks[view] = callback
                            view.holder.addCallback(callback)
                            // Snapshotted once: the video source of this view stays fixed, and a
                            // new projection rebuilds the view through the key.
                            val activeProjection = projection
                            // In this branch a game room always has a projection, so game maps to
                            // ScreenSource and every other mode to Camera2Source.
                            val videoSource: VideoSource = if (mode == "game" && activeProjection != null) ScreenSource(viewContext, activeProjection) else Camera2Source(viewContext)
                            val created = GenericStream(viewContext, checker, videoSource, MicrophoneSource())
                            // Lets the GL layer follow device orientation instead of this code
                            // rotating frames itself.
                            created.getGlInterface().setAutoHandleOrientation(true)
                            // For example "hd" gives 1280x720 at 2_500_000 bits per second; see
                            // videoQuality.
                            val (width, height, bitrate) = videoQuality(streamQuality)
                            // If video preparation fails, audio is not prepared at all. Screen frames
                            // are encoded with rotation 0 and portrait camera frames with 90.
                            if (!created.prepareVideo(width, height, bitrate, rotation = if (videoSource is ScreenSource) 0 else 90) || !created.prepareAudio(32000, true, 128000)) {
                                streamError = "当前设备不支持该清晰度的编码"
                            }
                            // Stored even when preparation failed; stream being set is what
                            // triggers preview in surfaceChanged and in update.
                            stream = created
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    onRelease = { view ->
                        surfaceCallbacks.remove(view)?.let { view.holder.removeCallback(it) }
                        stream?.let { if (it.isOnPreview) it.stopPreview() }
                        if (previewView == view) previewView = null
                    },
                    update = { view ->
                        val active = stream
                        if (active != null && !active.isOnPreview && view.holder.surface.isValid) active.startPreview(view)
                    }
                )
            }
        } else {
            AsyncImage(model = currentRoom?.coverUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Box(Modifier.fillMaxSize().background(Color(0x88000000)))
        }
        Column(Modifier.fillMaxWidth().background(Color(0x33000000)).padding(horizontal = 14.dp, vertical = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Going back while pushing stops the push and marks the room offline first;
                // otherwise it just leaves.
                IconButton(onClick = {
                    stream?.let { if (it.isStreaming) { it.stopStream(); viewModel.changeLiveStatus(id, false) } }
                    onBack()
                }) { Icon(Icons.Filled.ArrowBack, "返回", tint = Color.White) }
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.SpaceEvenly) {
                    listOf("video" to "视频", "voice" to "语音", "game" to "手游", "virtual" to "虚拟", "computer" to "电脑").forEach { (key, label) ->
                        Text(label, color = Color.White, fontSize = 15.sp, fontWeight = if (mode == key) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.Center, modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).clickable {
                            // The order matters. Switching is refused while live or connecting.
                            // Game without a projection asks for capture and leaves saving the
                            // mode to the capture result. Every other tap saves the mode at once,
                            // including game when projectionManager is null.
                            when {
                                streaming || connecting -> streamError = "请先结束直播再切换模式"
                                key == "game" && projection == null && projectionManager != null -> {
                                    pendingGame = true
                                    projectionLauncher.launch(projectionManager.createScreenCaptureIntent())
                                }
                                else -> viewModel.updateLiveSettings(id, mapOf("mode" to key))
                            }
                        }.padding(vertical = 12.dp))
                    }
                }
                IconButton(onClick = { dialog = "help" }) { Icon(Icons.Filled.Info, "帮助", tint = Color.White) }
            }
            Row(Modifier.padding(top = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                // The pick only sets changingCover and starts the upload; the room's cover_url is
                // saved later by the effect keyed on uploadedImage.
                Box(Modifier.size(76.dp).clip(RoundedCornerShape(12.dp)).background(Color(0x55000000)).clickable { imageLauncher.launch("image/*") }) {
                    AsyncImage(model = currentRoom?.coverUrl, contentDescription = "直播封面", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    Text("更换封面", color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0x99000000)).padding(vertical = 5.dp))
                }
                Column(Modifier.padding(start = 14.dp).weight(1f)) {
                    Row(Modifier.clickable { dialog = "title" }, verticalAlignment = Alignment.CenterVertically) {
                        Text(currentRoom?.title ?: "我的直播", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                        Icon(Icons.Filled.Edit, "编辑标题", tint = Color.White, modifier = Modifier.size(18.dp))
                    }
                    HorizontalDivider(Modifier.padding(vertical = 10.dp), color = Color(0x66FFFFFF))
                    Row {
                        TextButton(onClick = { requestLiveLocation() }, contentPadding = PaddingValues(0.dp)) {
                            // A blank location counts as none and shows the add prompt; tapping
                            // starts the permission and location flow.
                            Text(currentRoom?.location?.takeIf { it.isNotBlank() } ?: "添加位置", color = Color.White)
                        }
                        Text("|", color = Color(0x77FFFFFF), modifier = Modifier.padding(vertical = 12.dp))
                        TextButton(onClick = { dialog = "visibility" }) {
                            Text(if (currentRoom?.visibility == "private") "仅自己可见" else "所有人可见", color = Color.White)
                        }
                    }
                }
            }
            // A null topic shows the short prompt and a blank topic the longer one; either way the
            // text opens the topic dialog.
            Text("#  " + (currentRoom?.topic?.ifBlank { "添加直播话题，让观众更快找到你" } ?: "添加直播话题"), color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.fillMaxWidth().padding(top = 12.dp).clip(RoundedCornerShape(10.dp)).background(Color(0x44FFFFFF)).clickable { dialog = "topic" }.padding(12.dp))
            Row(Modifier.fillMaxWidth().padding(top = 10.dp).clip(RoundedCornerShape(10.dp)).background(Color(0x33000000)).clickable { dialog = "products" }.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Info, null, tint = Color.White)
                // Counts only the products already attached to the loaded room; 0 before the room
                // loads.
                Text("挂载商品后开播可生效，当前已选 ${currentRoom?.products?.size ?: 0} 件", color = Color.White, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 8.dp).weight(1f))
                Icon(Icons.Filled.ChevronRight, null, tint = Color.White)
            }
        }
        if (mode == "computer") {
            Card(Modifier.align(Alignment.Center).padding(28.dp).fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xEE202027))) {
                Column(Modifier.padding(18.dp)) {
                    Text("电脑直播", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // Shows the room's push URL for an external encoder, and the button copies the
                    // same text, which is empty if the room has none yet.
                    Text(currentRoom?.pushUrl ?: "", color = Color(0xFFDDDDDD), fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
                    TextButton(onClick = {
                        context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("push_url", currentRoom?.pushUrl ?: ""))
                        streamError = "推流地址已复制"
                    }) { Text("复制推流地址") }
                }
            }
        }
        Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0xBB101014)).padding(bottom = 6.dp)) {
            streamError?.let { Text(it, color = Color(0xFFFFB3C7), modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) }
            error?.let { Text(it, color = Color(0xFFFFB3C7), modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) }
            Column(Modifier.padding(horizontal = 18.dp, vertical = 8.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    LiveTool("翻转", Icons.Filled.FlipCameraAndroid) {
                        // Flips only in video mode and only when the stream's source is a
                        // Camera2Source; other modes show a notice.
                        if (mode == "video") (stream?.videoSource as? Camera2Source)?.switchCamera() else streamError = "当前模式无需翻转摄像头"
                    }
                    // Switches between "美颜" and "原图", so any other effect chosen earlier is also
                    // cleared by this tool.
                    LiveTool(if (beautyOn) "美化已开" else "美化", Icons.Filled.AutoFixHigh) { selectEffect(if (beautyOn) "原图" else "美颜") }
                    LiveTool("特效", Icons.Filled.Face) { dialog = "effects" }
                    LiveTool("商品", Icons.Filled.ShoppingCart) {
                        dialog = "products"
                        // Product options are reloaded each time the panel opens, so the list
                        // reflects the current product library.
                        viewModel.loadLiveProductOptions()
                    }
                    LiveTool("更多变现", Icons.Filled.Apps) { dialog = "monetization" }
                }
                Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    LiveTool("互动工具", Icons.Filled.Extension) { dialog = "interaction" }
                    LiveTool(qualityLabel(quality), Icons.Filled.Hd) { dialog = "quality" }
                    LiveTool("直播间介绍", Icons.Filled.Description) { dialog = "intro" }
                    // A value of 1 is sent back as 0; anything else, including no room, sends 1.
                    LiveTool(if (currentRoom?.audienceAnonymous == 1) "匿名已开" else "观众匿名", Icons.Filled.PersonOff) {
                        save("audience_anonymous" to if (currentRoom?.audienceAnonymous == 1) 0 else 1)
                    }
                    LiveTool("更多功能", Icons.Filled.MoreHoriz) { dialog = "more" }
                }
            }
            Button(
                onClick = {
                    val activeStream = stream
                    when {
                        // Checked first, so stopping works in every mode, computer mode included.
                        streaming -> {
                            activeStream?.stopStream()
                            streaming = false
                            viewModel.changeLiveStatus(id, false)
                        }
                        mode == "computer" -> streamError = "电脑模式请使用 OBS 推流"
                        !granted -> permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
                        // Unlike the game tab, this path does not set pendingGame, so the capture
                        // result does not save the mode again.
                        mode == "game" && projection == null && projectionManager != null -> projectionLauncher.launch(projectionManager.createScreenCaptureIntent())
                        else -> {
                            val url = currentRoom?.pushUrl
                            // startStream only begins connecting; connecting and streaming are
                            // updated by the ConnectChecker callbacks, not here.
                            if (activeStream == null || url.isNullOrBlank()) streamError = "推流尚未准备好，请稍后重试" else activeStream.startStream(url)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 52.dp, vertical = 8.dp).height(52.dp),
                enabled = currentRoom != null && currentRoom.uid == uid && !connecting && !loading,
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF2D55))
            ) {
                Text(if (streaming) "结束直播" else "开始${modeLabel}直播", fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
    when (dialog) {
        "title" -> LiveInputDialog("直播标题", currentRoom?.title ?: "", { dialog = null }) {
            save("title" to it)
            dialog = null
        }
        "location" -> LiveInputDialog("直播位置（可填写城市或商圈）", currentRoom?.location ?: "", { dialog = null }) {
            save("location" to it)
            dialog = null
        }
        "topic" -> LiveInputDialog("直播话题", currentRoom?.topic ?: "", { dialog = null }) {
            save("topic" to it)
            dialog = null
        }
        "intro" -> LiveInputDialog("直播间介绍", currentRoom?.intro ?: "", { dialog = null }) {
            save("intro" to it)
            dialog = null
        }
        "visibility" -> LiveChoiceDialog("谁可以看直播", listOf("public" to "所有人可见", "private" to "仅自己可见"), { dialog = null }) {
            save("visibility" to it)
            dialog = null
        }
        "quality" -> LiveChoiceDialog("直播清晰度（重新开播后使用）", listOf("sd" to "标清 480P", "hd" to "高清 720P", "fhd" to "超清 1080P"), { dialog = null }) {
            // A running push keeps its resolution, so only its bitrate changes; for example "sd"
            // sets 1_200_000. The new size applies once streamQuality follows after the push ends.
            if (streaming) stream?.setVideoBitrateOnFly(videoQuality(it).third)
            save("quality" to it)
            dialog = null
        }
        "effects" -> LiveChoiceDialog("画面特效", listOf("原图" to "原图", "美颜" to "美颜", "清新" to "清新", "复古" to "复古", "黑白" to "黑白"), { dialog = null }) { selectEffect(it) }
        "interaction" -> LiveInteractionDialog(currentRoom, { dialog = null }) { key, value -> save(key to value) }
        "products" -> LiveProductDialog(id, currentRoom, productOptions, viewModel, { dialog = null }, {
            dialog = null
            // The reload action closes the panel and refreshes the library, so the user reopens it
            // to see the new list.
            viewModel.loadLiveProductOptions()
        })
        "monetization" -> AlertDialog(
            onDismissRequest = { dialog = null },
            confirmButton = {
                TextButton(onClick = {
                    dialog = "products"
                    viewModel.loadLiveProductOptions()
                }) { Text("去挂载商品") }
            },
            dismissButton = { TextButton(onClick = { dialog = null }) { Text("取消") } },
            title = { Text("更多变现") },
            text = { Text("已挂载 ${currentRoom?.products?.size ?: 0} 件商品。观众下单后按商城已有分销规则计算佣金，可在达人橱窗和分销数据中查看。") }
        )
        "more" -> AlertDialog(
            onDismissRequest = { dialog = null },
            confirmButton = { TextButton(onClick = { dialog = null }) { Text("关闭") } },
            title = { Text("更多功能") },
            text = {
                Column {
                    // The audio source is cast to MicrophoneSource; with no stream, or another
                    // kind of source, no mute call is made.
                    TextButton(onClick = {
                        val source = stream?.audioSource as? MicrophoneSource
                        if (muted) source?.unMute() else source?.mute()
                        muted = !muted
                    }) { Text(if (muted) "取消静音" else "麦克风静音") }
                    // Toggles between public and private in one step, without the visibility
                    // dialog.
                    TextButton(onClick = { save("visibility" to if (currentRoom?.visibility == "private") "public" else "private") }) {
                        Text(if (currentRoom?.visibility == "private") "设为所有人可见" else "设为仅自己可见")
                    }
                    TextButton(onClick = { dialog = "help" }) { Text("直播帮助") }
                }
            }
        )
        "moderation" -> AlertDialog(
            onDismissRequest = {
                dialog = null
                viewModel.moderationMessage.value = null
            },
            confirmButton = {
                TextButton(onClick = {
                    dialog = null
                    viewModel.moderationMessage.value = null
                }) { Text("知道了") }
            },
            title = { Text("直播提醒") },
            text = { Text(moderationMessage ?: "") }
        )
        "help" -> AlertDialog(
            onDismissRequest = { dialog = null },
            confirmButton = { TextButton(onClick = { dialog = null }) { Text("知道了") } },
            title = { Text("直播帮助") },
            text = { Text("模式：$modeLabel\n清晰度：${qualityLabel(quality)}\n状态：${if (streaming) "正在推流" else "等待开播"}\n语音和虚拟模式传输实时声音；手游模式传输授权后的屏幕；电脑模式使用 OBS 推流。") }
        )
        else -> Unit
    }
}

// Main live button: copies the OBS config in computer mode, otherwise asks for permissions,
// screen capture (game mode), or starts/stops the local stream.
internal fun handleLiveAction(mode: String, context: Context, room: LiveRoom?, permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>, projectionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>, manager: MediaProjectionManager, model: SocialViewModel, roomId: Long, scope: ColumnScope, status: MutableState<String>, permissionsGranted: MutableState<Boolean>, projection: MutableState<MediaProjection?>, liveStream: MutableState<GenericStream?>, isLive: MutableState<Boolean>) {
    // Copies the room's push URL, or an empty string without a room, and confirms in status; no
    // stream is involved.
    if (mode == "computer") {
        val streamUrl = room?.pushUrl.orEmpty(); copyLiveConfig(context, streamUrl); status.value = "已复制，请在电脑 OBS 中开始推流"
    } else if (!permissionsGranted.value) {
        permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
    } else if (mode == "game" && projection.value == null) {
        projectionLauncher.launch(manager.createScreenCaptureIntent())
    } else {
        // In the remaining modes the stream built for the current mode is used; while it is still
        // null, only a waiting notice is shown.
        val stream = liveStream.value
        if (stream == null) {
            status.value = "直播编码器正在准备，请稍候"
        } else if (stream.isStreaming) {
            // Stopping also marks the room offline at once, rather than waiting for a connection
            // callback.
            stream.stopStream(); isLive.value = false; model.changeLiveStatus(roomId, false)
        } else {
            val url = room?.pushUrl
            if (url.isNullOrBlank()) {
                status.value = "推流地址尚未生成，请稍后重试"
            } else runCatching { stream.startStream(url) }.onFailure {
                status.value = "无法启动推流：${it.message ?: "请检查设备编码能力"}"
            }
        }
    }
}

/**
 * Opens the product panel and refreshes the library in one step, as the screen's product tool
 * does.
 */
private fun showProductPanel(model: SocialViewModel, sheet: MutableState<String?>) {
    sheet.value = "products"
    model.loadLiveProductOptions()
}

/**
 * Clearing the view model's message lets a later message with the same text register as new.
 */
private fun dismissModerationMessage(model: SocialViewModel, sheet: MutableState<String?>) {
    sheet.value = null
    model.moderationMessage.value = null
}

/**
 * Each tool is a fixed 66dp column, so five fit across one row; the label also serves as the
 * icon's content description.
 */
@Composable
private fun LiveTool(label: String, vector: ImageVector, onClick: () -> Unit) {
    Column(Modifier.width(66.dp).clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(vector, label, modifier = Modifier.size(29.dp), tint = Color.White)
        Text(label, color = Color.White, fontSize = 11.sp, maxLines = 1, modifier = Modifier.padding(top = 5.dp))
    }
}

/**
 * remember(initial) resets the edit text whenever the stored value changes. The saved value is
 * trimmed, so a blank entry is saved as an empty string. Only the intro dialog allows four lines;
 * the others allow one.
 */
@Composable private fun LiveInputDialog(title: String, initial: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    var value by remember(initial) { mutableStateOf(initial) }
    AlertDialog(onDismissRequest = onDismiss, title = { Text(title) }, text = { OutlinedTextField(value, { value = it }, Modifier.fillMaxWidth(), maxLines = if (title == "直播间介绍") 4 else 1) }, confirmButton = { TextButton({ onSave(value.trim()) }) { Text("保存") } }, dismissButton = { TextButton(onDismiss) { Text("取消") } })
}

// Dialog composables of the live broadcast screen: a choice dialog that lists labelled
// options, and an interaction dialog with comment and like switches.
@Composable
private fun LiveChoiceDialog(
    title: String,
    choices: List<Pair<String, String>>,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
) {
    // There is no confirm action: a choice takes effect only through onSelect, and the dialog
    // stays open unless the caller clears its key.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        title = { Text(title) },
        text = {
            Column(
                horizontalAlignment = Alignment.Start,
            ) {
                choices.forEach { choice ->
                    TextButton(
                        onClick = { onSelect(choice.first) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(choice.second)
                    }
                }
            }
        },
    )
}

@Composable
private fun LiveInteractionDialog(
    room: LiveRoom?,
    onDismiss: () -> Unit,
    onSave: (String, Int) -> Unit,
) {
    // Each switch sends the opposite of the room's current 0 or 1; with no room it sends 1. Labels
    // follow the room passed in, so they change only after the room reloads.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text("评论点赞设置") },
        text = {
            Column(
                horizontalAlignment = Alignment.Start,
            ) {
                TextButton(
                    onClick = { onSave("comments_enabled", if (room?.commentsEnabled == 1) 0 else 1) },
                ) {
                    Text(if (room?.commentsEnabled == 1) "关闭评论" else "开启评论")
                }
                TextButton(
                    onClick = { onSave("likes_enabled", if (room?.likesEnabled == 1) 0 else 1) },
                ) {
                    Text(if (room?.likesEnabled == 1) "关闭点赞" else "开启点赞")
                }
                Text(
                    text = "设置立即生效，观看端会同步遵守评论和点赞权限。",
                    color = Color.Gray,
                    fontSize = 12.sp,
                )
            }
        },
    )
}

@Composable
private fun LiveProductDialog(
    roomId: Long,
    room: LiveRoom?,
    options: List<Product>,
    viewModel: SocialViewModel,
    onDismiss: () -> Unit,
    onReload: () -> Unit,
) {
    // Lists the attached products with a remove action, then a reload action, then library
    // products not yet attached with an attach action; each action calls the view model directly.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("关闭") }
        },
        title = { Text("小黄车商品") },
        text = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 460.dp)
            ) {
                item {
                    Text("已挂车 ${(room?.products ?: emptyList()).size} 件")
                }
                // Products already attached to the room
                items(room?.products ?: emptyList()) { product ->
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(product.name, modifier = Modifier.weight(1f))
                        TextButton(onClick = { viewModel.deleteLiveProduct(roomId, product.id) }) {
                            Text("移除")
                        }
                    }
                }
                item {
                    TextButton(onClick = onReload) { Text("刷新商品库") }
                }
                // The empty notice checks the whole library, so when every library product is
                // already attached, no notice appears and the lower list is empty.
                if (options.isEmpty()) {
                    item { Text("商品库暂无商品") }
                }
                // Library products not yet attached to the room
                items(options.filter { product -> !(room?.products?.any { it.id == product.id } ?: false) }) { product ->
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(product.name, modifier = Modifier.weight(1f))
                        TextButton(onClick = { viewModel.addLiveProduct(roomId, product.id) }) {
                            Text("挂车")
                        }
                    }
                }
            }
        }
    )
}
/**
 * Returns width and height in pixels, with the long side first, and bitrate in bits per second;
 * any unknown key falls back to the 720p values.
 */
private fun videoQuality(quality: String): Triple<Int, Int, Int> = when (quality) {
    "sd" -> Triple(854, 480, 1_200_000)   // 标清
    "fhd" -> Triple(1920, 1080, 5_000_000) // 超清
    else -> Triple(1280, 720, 2_500_000)   // 高清（默认）
}

/**
 * Unknown keys read as the default label, matching videoQuality's fallback.
 */
private fun qualityLabel(quality: String): String = when (quality) {
    "sd" -> "标清"
    "fhd" -> "超清"
    else -> "高清"
}

/**
 * Puts the URL on the clipboard as plain text under a fixed clip label; nothing happens when no
 * clipboard service is found.
 */
internal fun copyLiveConfig(context: Context, pushUrl: String) {
    context.getSystemService(ClipboardManager::class.java)
        ?.setPrimaryClip(ClipData.newPlainText("示例电脑直播推流地址", pushUrl))
}

/**
 * Suspends until PixelCopy reports back on the main looper, and returns a bitmap the size of the
 * view only on SUCCESS. A view with no size returns null without making a copy.
 */
private suspend fun captureLiveFrame(view: SurfaceView): Bitmap? = suspendCancellableCoroutine { cont ->
    if (view.width <= 0 || view.height <= 0) {
        cont.resume(null)
        return@suspendCancellableCoroutine
    }
    // ARGB_8888 uses four bytes per pixel; for example a 1080x2400 view needs about 10 MB for each
    // capture.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    PixelCopy.request(
        view,
        bitmap,
        { result -> cont.resume(if (result == android.view.PixelCopy.SUCCESS) bitmap else null) },
        Handler(Looper.getMainLooper()),
    )
}

/**
 * Both camera and microphone must be granted; either one missing returns false.
 */
private fun hasBroadcastPermissions(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

// Result of the screen capture permission request used by game mode.
internal fun onProjection(
    context: Context,
    manager: MediaProjectionManager,
    model: SocialViewModel,
    liveId: Long,
    projection: MutableState<MediaProjection?>,
    pendingRestart: MutableState<Boolean>,
    message: MutableState<String?>,
    result: ActivityResult
) {
    // Both a RESULT_OK code and intent data are needed; otherwise only the flag is reset and the
    // message set.
    if (result.resultCode == Activity.RESULT_OK && result.data != null) {
        // The capture service starts before getMediaProjection, as in the screen's own launcher.
        context.startForegroundService(Intent(context, ScreenCaptureService::class.java))
        projection.value = manager.getMediaProjection(result.resultCode, result.data!!)
        // The pending flag tells switchLiveMode whether a push was running before the switch; it
        // is reset right after.
        model.switchLiveMode(liveId, "game", pendingRestart.value)
        pendingRestart.value = false
    } else {
        pendingRestart.value = false
        // Shows a fixed notice; the projection and the mode stay unchanged.
        message.value = "\u624b\u6e38\u76f4\u64ad\u9700\u8981\u6388\u6743\u5f55\u5236\u5c4f\u5e55"
    }
}

/**
 * lastUploadedImage is cleared before the upload, so an earlier result is not taken as this
 * upload's image.
 */
private fun handleImagePicked(model: SocialViewModel, context: Context, uploading: MutableState<Boolean>, uri: Uri?) {
    if (uri != null) {
        uploading.value = true
        model.lastUploadedImage.value = null
        model.uploadImage(uri, context.contentResolver)
    }
}

/**
 * Shows a progress text first and replaces it when resolveDeviceLocation calls back. Without a
 * fix, the manual location panel opens; with one, latitude and longitude go to updateLiveLocation.
 */
internal fun onLocationRequested(
    context: Context,
    message: MutableState<String?>,
    model: SocialViewModel,
    liveId: Long,
    panelKey: MutableState<String?>
) {
    message.value = "\u6b63\u5728\u83b7\u53d6\u5b9a\u4f4d..."
    resolveDeviceLocation(context) { location ->
        if (location == null) {
            message.value = "\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u624b\u52a8\u8f93\u5165\u57ce\u5e02\u6216\u5546\u5708"
            panelKey.value = "location"
        } else {
            message.value = null
            model.updateLiveLocation(liveId, location.latitude, location.longitude)
        }
    }
}

// Runs the location request directly when fine or coarse location is already granted.
private fun requestLiveLocation(
    context: Context,
    onGranted: () -> Unit,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) {
    // Fine location is requested only when neither fine nor coarse is granted; either existing
    // grant runs onGranted at once.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
    ) {
        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    } else {
        onGranted()
    }
}

/**
 * Same map-building as the screen's local save, with the model and room id passed in.
 */
private fun save(model: SocialViewModel, liveId: Long, vararg pairs: Pair<String, Any>) {
    model.updateLiveSettings(liveId, mapOf(*pairs))
}

private fun selectMode(
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    manager: MediaProjectionManager,
    context: Context,
    model: SocialViewModel,
    liveId: Long,
    switching: MutableState<Boolean>,
    streaming: MutableState<Boolean>,
    stream: MutableState<GenericStream?>,
    message: MutableState<String?>,
    projection: MutableState<MediaProjection?>,
    pendingRestart: MutableState<Boolean>,
    mode: String
) {
    // A switch already under way makes this call do nothing.
    if (switching.value) return
    val wasStreaming = streaming.value
    // A running push is stopped locally first, and switchLiveMode is told through wasStreaming;
    // the notice asks the host to start again.
    if (wasStreaming) {
        stream.value?.stopStream()
        streaming.value = false
    }
    message.value = if (wasStreaming) "\u76f4\u64ad\u6a21\u5f0f\u5df2\u5207\u6362\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb\u76f4\u64ad" else null
    // Game mode without a projection only asks for capture; onProjection then performs the switch
    // and receives wasStreaming through pendingRestart.
    if (mode == "game" && projection.value == null) {
        // Game mode needs a screen projection first; the mode switch happens in onProjection.
        pendingRestart.value = wasStreaming
        launcher.launch(manager.createScreenCaptureIntent())
    } else {
        // Leaving game mode here gives up the projection and stops the capture service, unlike the
        // screen, which keeps both until it is left.
        if (mode != "game" && projection.value != null) {
            projection.value?.stop()
            projection.value = null
            context.stopService(Intent(context, ScreenCaptureService::class.java))
        }
        model.switchLiveMode(liveId, mode, wasStreaming)
    }
}

private fun selectEffect(
    stream: MutableState<GenericStream?>,
    beautyEnabled: MutableState<Boolean>,
    panelKey: MutableState<String?>,
    effect: String
) {
    // Each escaped effect key maps to one filter; a key matching none leaves the current filter in
    // place while still closing the panel.
    when (effect) {
        "\u539f\u56fe" -> stream.value?.getGlInterface()?.clearFilters()
        "\u590d\u53e4" -> stream.value?.getGlInterface()?.setFilter(SepiaFilterRender())
        "\u6e05\u65b0" -> stream.value?.getGlInterface()?.setFilter(EarlyBirdFilterRender())
        "\u7f8e\u989c" -> stream.value?.getGlInterface()?.setFilter(BeautyFilterRender())
        "\u9ed1\u767d" -> stream.value?.getGlInterface()?.setFilter(GreyScaleFilterRender())
    }
    // True only for the key that selects BeautyFilterRender, unlike the screen's local
    // selectEffect, which counts every filtered effect as on.
    beautyEnabled.value = effect == "\u7f8e\u989c"
    panelKey.value = null
}

/**
 * A running push is stopped and the room marked offline before release. The state is cleared only
 * if it still holds this stream, so a newer stream set meanwhile is kept. A null stream releases
 * nothing.
 */
internal fun releaseStream(model: SocialViewModel, liveId: Long, streamState: MutableState<GenericStream?>, stream: GenericStream?) {
    if (stream != null && stream.isStreaming) {
        stream.stopStream()
        model.changeLiveStatus(liveId, false)
    }
    stream?.release()
    if (streamState.value === stream) {
        streamState.value = null
    }
}

// Reuses the stream kept in the view's tag while the quality is unchanged, otherwise builds a new one.
internal fun startVideoStream(
    quality: String,
    surfaceQualities: MutableMap<View, String>,
    model: SocialViewModel,
    liveId: Long,
    mode: String,
    checker: ConnectChecker,
    surface: MutableState<SurfaceView?>,
    stream: MutableState<GenericStream?>,
    streaming: MutableState<Boolean>,
    projection: MutableState<MediaProjection?>,
    message: MutableState<String?>,
    view: SurfaceView
) {
    // Calls for a view that is no longer the current surface are ignored, so a stale callback
    // cannot build a stream.
    if (surface.value !== view) return
    // The stream belonging to a view lives in its tag, and surfaceQualities records the quality it
    // was built at.
    val existing = view.tag as? GenericStream
    val (width, height, bitrate) = videoQuality(quality)
    if (existing != null) {
        stream.value = existing
        // Same quality: the stream is reused and only its preview is restarted if needed. For
        // example, a second "hd" call after an "hd" build returns here.
        if (surfaceQualities[view] == quality) {
            if (view.holder.surface.isValid && !existing.isOnPreview) {
                existing.startPreview(view)
            }
            return
        }
        // A different quality ends the old push and marks the room offline, then stops the preview
        // and releases the old stream before a new one is built.
        if (existing.isStreaming) {
            existing.stopStream()
            streaming.value = false
            model.changeLiveStatus(liveId, false)
        }
        if (existing.isOnPreview) {
            existing.stopPreview()
        }
        releaseStream(model, liveId, stream, existing)
        view.tag = null
    }
    // In game mode the projection must already be set; the !! operator throws otherwise.
    val source: VideoSource = if (mode == "game") {
        ScreenSource(view.context, projection.value!!)
    } else {
        Camera2Source(view.context)
    }
    val newStream = GenericStream(view.context, checker, source, MicrophoneSource())
    newStream.getGlInterface().setAutoHandleOrientation(true)
    // If video preparation fails, audio is not prepared; screen frames use rotation 0 and camera
    // frames 90.
    if (!newStream.prepareVideo(width, height, bitrate, rotation = if (mode == "game") 0 else 90)
        || !newStream.prepareAudio(32000, true, 128000)
    ) {
        message.value = "\u5f53\u524d\u8bbe\u5907\u4e0d\u652f\u6301\u6240\u9009\u76f4\u64ad\u7f16\u7801"
    }
    // Tag and quality are recorded even on failure, so the next call with the same quality reuses
    // this stream instead of retrying.
    view.tag = newStream
    surfaceQualities[view] = quality
    stream.value = newStream
    // With no valid surface yet, preview waits for surfaceCreated, which calls back here and
    // reuses the tagged stream.
    if (view.holder.surface.isValid) {
        newStream.startPreview(view)
    }
}

// Only voice and virtual rooms hand their current stream to the dispose callback.
internal fun DisposableEffectScope.releaseOnDispose(
    streamState: MutableState<GenericStream?>,
    liveType: String,
    model: SocialViewModel,
    liveId: Long
): DisposableEffectResult {
    // The stream is read when the effect starts. For other room types null is passed, so
    // releaseStream stops and releases nothing and leaves the state as it is.
    val current = streamState.value
    val disposedStream = if (liveType != "voice" && liveType != "virtual") null else current
    return onDispose {
        releaseStream(model, liveId, streamState, disposedStream)
    }
}

internal fun createSurfaceView(
    surface: MutableState<SurfaceView?>,
    quality: String,
    surfaceQualities: MutableMap<View, String>,
    model: SocialViewModel,
    liveId: Long,
    mode: String,
    checker: ConnectChecker,
    stream: MutableState<GenericStream?>,
    streaming: MutableState<Boolean>,
    projection: MutableState<MediaProjection?>,
    message: MutableState<String?>,
    viewContext: Context
): SurfaceView {
    val view = SurfaceView(viewContext)
    // The surface is set before the first startVideoStream call, so that the view passes that
    // call's identity check.
    surface.value = view
    view.holder.addCallback(object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // Each surface creation goes through the same path, reusing the tagged stream when the
            // quality has not changed.
            startVideoStream(quality, surfaceQualities, model, liveId, mode, checker, surface, stream, streaming, projection, message, view)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Uses the view's own tagged stream, not the shared state, so only this view's preview
            // stops.
            val current = view.tag as? GenericStream ?: return
            if (current.isOnPreview) current.stopPreview()
        }
    })
    // Builds the stream right away; its preview starts later, once the surface exists.
    startVideoStream(quality, surfaceQualities, model, liveId, mode, checker, surface, stream, streaming, projection, message, view)
    return view
}

private fun releaseSurfaceView(
    surfaceQualities: MutableMap<View, String>,
    model: SocialViewModel,
    liveId: Long,
    stream: MutableState<GenericStream?>,
    surface: MutableState<SurfaceView?>,
    view: SurfaceView
) {
    // Releases the view's tagged stream, which also marks the room offline if it was pushing, then
    // forgets the view's recorded quality.
    releaseStream(model, liveId, stream, view.tag as? GenericStream)
    surfaceQualities.remove(view)
    if (surface.value === view) {
        surface.value = null
    }
}

internal fun updateSurfaceView(
    quality: String,
    surfaceQualities: MutableMap<View, String>,
    model: SocialViewModel,
    liveId: Long,
    mode: String,
    checker: ConnectChecker,
    surface: MutableState<SurfaceView?>,
    stream: MutableState<GenericStream?>,
    streaming: MutableState<Boolean>,
    projection: MutableState<MediaProjection?>,
    message: MutableState<String?>,
    view: SurfaceView
) {
    // Delegates, so a changed quality rebuilds the stream and an unchanged one only resumes its
    // preview.
    startVideoStream(quality, surfaceQualities, model, liveId, mode, checker, surface, stream, streaming, projection, message, view)
}

/**
 * onFinished runs whether or not a push was stopped; the stream itself is not released.
 */
internal fun stopStreamAndContinue(model: SocialViewModel, liveId: Long, onFinished: () -> Unit, stream: MutableState<GenericStream?>) {
    val current = stream.value
    if (current != null && current.isStreaming) {
        stream.value?.stopStream()
        model.changeLiveStatus(liveId, false)
    }
    onFinished()
}

internal fun onModeSelected(
    mode: String,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    manager: MediaProjectionManager,
    context: Context,
    model: SocialViewModel,
    liveId: Long,
    switching: MutableState<Boolean>,
    streaming: MutableState<Boolean>,
    stream: MutableState<GenericStream?>,
    message: MutableState<String?>,
    projection: MutableState<MediaProjection?>,
    pendingRestart: MutableState<Boolean>
) {
    // Only reorders the arguments so that mode comes last for selectMode.
    selectMode(launcher, manager, context, model, liveId, switching, streaming, stream, message, projection, pendingRestart, mode)
}

/**
 * Opens the product panel and refreshes the library, as showProductPanel does.
 */
private fun loadProducts(model: SocialViewModel, panelKey: MutableState<String?>) {
    panelKey.value = "products"
    model.loadLiveProductOptions()
}
