/*
 * Runs a full-screen camera that takes photos, records plain or segmented videos, or picks media
 * from the gallery, then hands the result to SocialViewModel for upload and calls a navigation
 * callback once the upload result arrives. CameraCaptureScreen owns the GenericStream, which is
 * built inside an AndroidView factory and released on dispose, along with all UI state. The
 * shutter calls capture, which either takes a photo through savePhoto or starts, pauses, resumes
 * or ends a recording through finishRecording. Recording state comes back from the library through
 * CameraCaptureScreenListener, not from the click, and a finished take switches the bottom panel
 * to a publish step that mixes in the picked music.
 */
package com.torlarix.android.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.pedro.common.ConnectChecker
import com.pedro.encoder.input.gl.render.filters.BeautyFilterRender
import com.pedro.encoder.input.gl.render.filters.EarlyBirdFilterRender
import com.pedro.encoder.input.gl.render.filters.GreyScaleFilterRender
import com.pedro.encoder.input.gl.render.filters.SepiaFilterRender
import com.pedro.encoder.input.sources.audio.MicrophoneSource
import com.pedro.encoder.input.sources.video.Camera2Source
import com.pedro.encoder.input.video.CameraCallbacks
import com.pedro.encoder.input.video.CameraHelper
import com.pedro.library.base.recording.RecordController
import com.pedro.library.generic.GenericStream
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

/**
 * The flags videoMode and segmentedMode together give three modes: photo (videoMode false), video
 * (true, false) and segmented (true, true). A non-null recordedUri is what swaps the bottom
 * controls from shooting to publishing.
 */
@Composable
fun CameraCaptureScreen(
    viewModel: SocialViewModel,
    onPhoto: () -> Unit,
    onVideo: () -> Unit,
    onLive: () -> Unit,
    onText: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Checked once on first composition; after that, only the permission launcher's result changes
    // it.
    var hasPermission by remember { mutableStateOf(hasCapturePermissions(context)) }
    // Kept as a MutableState holder rather than a delegated var so that capture, selectEffect and
    // finishRecording can read the stream after the AndroidView factory creates it.
    val stream = remember { mutableStateOf<GenericStream?>(null) }
    var videoMode by remember { mutableStateOf(false) }
    var segmentedMode by remember { mutableStateOf(false) }
    var recording by remember { mutableStateOf(false) }
    var paused by remember { mutableStateOf(false) }
    var beautyOn by remember { mutableStateOf(false) }
    var effectName by remember { mutableStateOf("原图") }
    var showEffects by remember { mutableStateOf(false) }
    var recordedUri by remember { mutableStateOf<Uri?>(null) }
    var recordFile by remember { mutableStateOf<File?>(null) }
    // The holder is passed whole to mixAndUploadVideo while the UI reads and writes the same value
    // through pickedUri. captureError and errorText below share state the same way.
    val music = remember { mutableStateOf<Uri?>(null) }
    var pickedUri by music
    // Records which upload the screen is waiting for: "photo", "video" or empty. The two
    // LaunchedEffects below navigate only when it matches.
    var mediaType by remember { mutableStateOf("") }
    val captureError = remember { mutableStateOf<String?>(null) }
    var errorText by captureError
    val lastUploaded by viewModel.lastUploadedImage.collectAsState()
    val uploadedVideo by viewModel.uploadedVideoUrl.collectAsState()
    val loading by viewModel.loading.collectAsState()

    // Access counts as granted only if every requested permission came back true. Denying either
    // one keeps the prompt on screen.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        hasPermission = result.values.all { it }
    }
    // The picked audio is only stored here; it is used when the take is published.
    val mediaLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        pickedUri = uri
    }
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // In video mode, a picked clip skips recording and goes straight to the publish panel.
            // mediaType stays empty until publish is pressed.
            if (videoMode) {
                recordedUri = uri
                mediaType = ""
            } else {
                mediaType = "photo"
                // Clearing the old result first keeps the LaunchedEffect below from firing on a
                // stale image. If lastUploaded were still set, setting mediaType to "photo" would
                // call onPhoto at once.
                viewModel.lastUploadedImage.value = null
                viewModel.uploadImage(uri, context.contentResolver)
            }
        }
    }

    // The stream is released when the screen leaves composition, so the camera and microphone are
    // not held afterwards.
    DisposableEffect(Unit) {
        onDispose {
            stream.value?.release()
        }
    }

    // Keyed on both values, so it reruns when either the upload result or the awaited type
    // changes. Resetting mediaType before calling onPhoto stops a second navigation on later runs.
    LaunchedEffect(lastUploaded, mediaType) {
        if (mediaType == "photo" && lastUploaded != null) {
            mediaType = ""
            onPhoto()
        }
    }

    // Same pattern for video. It relies on the publish button clearing uploadedVideoUrl before the
    // upload starts.
    LaunchedEffect(uploadedVideo, mediaType) {
        if (mediaType == "video" && uploadedVideo != null) {
            mediaType = ""
            onVideo()
        }
    }

    // Only connection failures reach the user, through errorText; all other stream events are
    // ignored. Remembered so the single instance handed to GenericStream stays stable.
    val checker = remember {
        object : ConnectChecker {
            override fun onConnectionStarted(url: String) {}
            override fun onConnectionSuccess() {}
            override fun onConnectionFailed(reason: String) {
                errorText = reason
            }
            override fun onNewBitrate(bitrate: Long) {}
            override fun onDisconnect() {}
            override fun onAuthError() {}
            override fun onAuthSuccess() {}
        }
    }
    // Remembered once so the same listener instance stays attached to a recording across
    // recompositions. It writes the recording and paused flags.
    val listener = remember { CameraCaptureScreenListener({ recording = it }, { paused = it }) }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (hasPermission) {
            // The factory builds both the preview surface and the stream. The stream is assigned
            // to stream.value at its end.
            AndroidView(factory = { ctx ->
                SurfaceView(ctx).also { view ->
                    view.holder.addCallback(object : SurfaceHolder.Callback {
                        // These callbacks read stream.value only when surface events arrive, by
                        // which point the factory below has assigned the new stream. The
                        // isOnPreview checks stop preview from being started or stopped twice.
                        override fun surfaceCreated(holder: SurfaceHolder) {
                            stream.value?.let { if (!it.isOnPreview) it.startPreview(view) }
                        }

                        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                            // Matches the GL preview size to the surface each time the surface
                            // changes size.
                            stream.value?.getGlInterface()?.setPreviewResolution(width, height)
                        }

                        override fun surfaceDestroyed(holder: SurfaceHolder) {
                            stream.value?.let { if (it.isOnPreview) it.stopPreview() }
                        }
                    })
                    // Camera errors are shown through errorText; the other camera events are
                    // ignored.
                    val source = Camera2Source(ctx).apply {
                        setCameraCallback(object : CameraCallbacks {
                            override fun onCameraChanged(facing: CameraHelper.Facing) {}
                            override fun onCameraOpened() {}
                            override fun onCameraDisconnected() {}
                            override fun onCameraError(error: String) {
                                errorText = error
                            }
                        })
                    }
                    // Video is prepared at 1280x720, 2,500,000 bit/s, rotated 90 degrees. Audio is
                    // 32,000 Hz, stereo, 128,000 bit/s. Preview does not start here; it starts in
                    // surfaceCreated.
                    val newStream = GenericStream(ctx, checker, source, MicrophoneSource()).apply {
                        getGlInterface().setAutoHandleOrientation(true)
                        prepareVideo(1280, 720, 2_500_000, rotation = 90)
                        prepareAudio(32_000, true, 128_000)
                    }
                    stream.value = newStream
                }
            }, modifier = Modifier.fillMaxSize())
        } else {
            // Shown while either permission is missing. The button requests both permissions
            // together.
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("拍摄需要相机和麦克风权限", color = Color.White)
                Button(onClick = {
                    permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
                }, modifier = Modifier.padding(16.dp)) {
                    Text("授予权限")
                }
            }
        }

        Row(
            Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, "返回", tint = Color.White)
            }
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Button(
                    onClick = { mediaLauncher.launch("audio/*") },
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0x66000000), contentColor = Color.White)
                ) {
                    Icon(Icons.Default.MusicNote, "选择音乐")
                    Spacer(Modifier.width(6.dp))
                    // Shows a short file name. For example, a decoded last segment of
                    // "primary:Music/song.mp3" becomes "song.mp3", cut to 10 characters.
                    Text(pickedUri?.lastPathSegment?.substringAfterLast('/')?.take(10) ?: "选择音乐")
                }
            }
            // Disabled while the view model reports loading.
            TextButton(onClick = onLive, enabled = !loading) {
                Text("直播", color = Color.White)
            }
        }

        Column(
            Modifier.align(Alignment.TopEnd).padding(top = 82.dp, end = 14.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            CameraAction("↻", "翻转") {
                // The cast gives null both before the stream exists and when its source is not a
                // Camera2Source; both cases show the not-ready message. Failures from switchCamera
                // are caught and shown with their message.
                val source = stream.value?.videoSource as? Camera2Source
                if (source == null) {
                    errorText = "摄像头尚未就绪，请稍后重试"
                } else {
                    runCatching { source.switchCamera() }.onFailure { error ->
                        errorText = "摄像头切换失败：${error.message ?: "请重试"}"
                    }
                }
            }
            CameraAction("✦", if (beautyOn) "美颜已开" else "美颜") {
                // Works as a toggle: when beauty is on it selects "原图", which clears filters, and
                // otherwise it selects "美颜".
                selectEffect({ effectName = it }, { beautyOn = it }, stream, if (beautyOn) "原图" else "美颜")
            }
            CameraAction("◇", "特效") { showEffects = !showEffects }
        }

        // Each entry calls selectEffect with its own name. The current effectName is highlighted
        // in white.
        if (showEffects) {
            Row(
                Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(top = 82.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                listOf("原图", "美颜", "清新", "复古", "黑白").forEach { effect ->
                    TextButton(onClick = { selectEffect({ effectName = it }, { beautyOn = it }, stream, effect) }) {
                        Text(effect, color = if (effectName == effect) Color.White else Color(0xFFBDBDBD))
                    }
                }
            }
        }

        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0x99000000)).padding(bottom = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Errors from the stream, camera, camera switch, photo save and publish all appear
            // here.
            errorText?.let { Text(it, color = Color(0xFFFF8A80), modifier = Modifier.padding(horizontal = 16.dp)) }
            if (recordedUri == null) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // Mode taps are ignored while recording, so a running take cannot change how
                    // the shutter behaves partway through.
                    CameraMode("分段拍", videoMode && segmentedMode) { if (!recording) { videoMode = true; segmentedMode = true } }
                    CameraMode("照片", !videoMode) { if (!recording) { videoMode = false; segmentedMode = false } }
                    CameraMode("视频", videoMode && !segmentedMode) { if (!recording) { videoMode = true; segmentedMode = false } }
                }
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 28.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // A second way to toggle the same effects row as the side button.
                        Text("✧", modifier = Modifier.clickable { showEffects = !showEffects }, color = Color.White, fontSize = 32.sp)
                        Text("特效", color = Color.White)
                    }
                    Box(
                        Modifier.size(88.dp)
                            .border(BorderStroke(4.dp, Color.White), CircleShape)
                            .padding(8.dp)
                            .background(if (recording) Color(0xFFFF2D55) else Color.White, CircleShape)
                            .clickable(enabled = stream.value != null && !loading) {
                                // Passes this composition's values of recording, paused and
                                // recordFile together with their setters. capture decides from
                                // them whether to photograph, start, pause, resume or stop.
                                capture(context, listener, stream, videoMode, viewModel, { mediaType = it }, { errorText = it }, recording, { recording = it }, recordFile, { recordFile = it }, segmentedMode, paused, { recordedUri = it })
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        if (recording) {
                            // A segmented take shows resume or pause on the shutter, and a plain
                            // take shows stop. The text turns black while paused.
                            Text(when {
                                segmentedMode && paused -> "继续"
                                segmentedMode -> "暂停"
                                else -> "停止"
                            }, color = if (recording && !paused) Color.White else Color.Black, fontSize = 12.sp)
                        }
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The gallery is blocked while recording, and it asks for video or image
                        // MIME types to match the current mode.
                        Text("▣", modifier = Modifier.clickable { if (!recording) galleryLauncher.launch(if (videoMode) "video/*" else "image/*") }, color = Color.White, fontSize = 34.sp)
                        Text("相册", color = Color.White)
                    }
                }
                // A segmented take's shutter only pauses and resumes, so this button is the only
                // way to end one.
                if (recording && segmentedMode) {
                    TextButton(onClick = { finishRecording(stream, { recording = it }, recordFile, { recordedUri = it }) }) { Text("完成") }
                }
            } else {
                Text("拍摄完成", color = Color.White, fontWeight = FontWeight.Bold)
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    OutlinedButton(onClick = { mediaLauncher.launch("audio/*") }, enabled = !loading) {
                        Text(pickedUri?.lastPathSegment?.substringAfterLast('/')?.take(8) ?: "选音")
                    }
                    Button(onClick = {
                        recordedUri?.let { uri ->
                            mediaType = "video"
                            // Clearing the old URL keeps the video LaunchedEffect from navigating
                            // on a previous upload's result.
                            viewModel.uploadedVideoUrl.value = null
                            // Runs in viewModelScope, so the upload is not tied to this
                            // composable. Any exception's message is shown as the error.
                            viewModel.viewModelScope.launch {
                                try {
                                    mixAndUploadVideo(uri, viewModel, context, music, captureError)
                                } catch (e: Exception) {
                                    errorText = e.message
                                }
                            }
                        }
                    }, enabled = !loading) {
                        Text(pickedUri?.let { "发布音视频" } ?: "发布视频")
                    }
                }
                // Clearing recordedUri returns to the shooting controls; the picked music is
                // dropped as well.
                TextButton(onClick = {
                    recordedUri = null; pickedUri = null
                }) { Text("拍下一条") }
            }
        }
    }
}

/**
 * A clickable icon glyph with a small label under it, used for the side action column.
 */
@Composable
private fun CameraAction(icon: String, label: String, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(icon, color = Color.White, fontSize = 30.sp)
        Text(label, color = Color.White, fontSize = 12.sp)
    }
}

/**
 * A selected mode shows as a white pill with bold black text; an unselected mode is plain white
 * text.
 */
@Composable
private fun CameraMode(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        label,
        color = if (selected) Color.Black else Color.White,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier.background(if (selected) Color.White else Color.Transparent, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 7.dp)
    )
}

/**
 * True only when both camera and microphone permissions are granted.
 */
private fun hasCapturePermissions(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

/**
 * Stores the name, and turns the beauty flag on only for "美颜". Then it clears or replaces the GL
 * filter if the stream exists. A name outside the five cases updates the state without touching
 * filters.
 */
private fun selectEffect(setEffectName: (String) -> Unit, setBeautyOn: (Boolean) -> Unit, stream: MutableState<GenericStream?>, name: String) {
    setEffectName(name)
    setBeautyOn(name == "美颜")
    val gl = stream.value?.getGlInterface()
    when (name) {
        "原图" -> gl?.clearFilters()
        "美颜" -> gl?.setFilter(BeautyFilterRender())
        "清新" -> gl?.setFilter(EarlyBirdFilterRender())
        "复古" -> gl?.setFilter(SepiaFilterRender())
        "黑白" -> gl?.setFilter(GreyScaleFilterRender())
    }
}

/**
 * Stops the recorder only if it is still recording, then clears the recording flag. Setting
 * recordedUri from the file opens the publish panel; a null file leaves the shooting panel in
 * place.
 */
private fun finishRecording(stream: MutableState<GenericStream?>, setRecording: (Boolean) -> Unit, recordFile: File?, setRecordedUri: (Uri?) -> Unit) {
    if (stream.value?.isRecording == true) stream.value?.stopRecord()
    setRecording(false)
    setRecordedUri(recordFile?.let { Uri.fromFile(it) })
}

/**
 * Chooses the shutter action from the current mode and state. Photo mode saves a frame. Otherwise,
 * when idle it starts a new file; while recording, a segmented take toggles pause and a plain take
 * finishes.
 */
private fun capture(
    context: Context,
    listener: RecordController.Listener,
    stream: MutableState<GenericStream?>,
    videoMode: Boolean,
    viewModel: SocialViewModel,
    setMediaType: (String) -> Unit,
    setError: (String?) -> Unit,
    recording: Boolean,
    setRecording: (Boolean) -> Unit,
    recordFile: File?,
    setFile: (File?) -> Unit,
    segmentedMode: Boolean,
    paused: Boolean,
    setRecordedUri: (Uri?) -> Unit,
) {
    // With no stream yet, a tap does nothing.
    val current = stream.value ?: return
    if (!videoMode) {
        // The photo path returns right away; saving and upload happen in the takePhoto callback.
        current.getGlInterface().takePhoto { bmp -> savePhoto(context, bmp, viewModel, setMediaType, setError) }
        return
    }
    if (!recording) {
        // The file is named from the current time in the cache directory and handed to setFile
        // before recording starts. The recording flag is not set here; the listener sets it when
        // the recorder reports RECORDING.
        val file = File(context.cacheDir, "capture_${System.currentTimeMillis()}.mp4").also(setFile)
        current.startRecord(file.absolutePath, listener)
    } else {
        if (segmentedMode) {
            // Relies on the paused value passed in by the caller, which the listener keeps in step
            // with the recorder status.
            if (paused) current.resumeRecord() else current.pauseRecord()
        } else finishRecording(stream, setRecording, recordFile, setRecordedUri)
    }
}

/**
 * Writes the bitmap to a timestamped JPEG in the cache directory, marks the screen as waiting for
 * a photo, clears the previous result and starts the upload from the file URI.
 */
private fun savePhoto(context: Context, bmp: Bitmap, viewModel: SocialViewModel, setMediaType: (String) -> Unit, setError: (String?) -> Unit) {
    try {
        val file = File(context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        // JPEG quality is 92, and use closes the stream even if compress throws.
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        setMediaType("photo")
        viewModel.lastUploadedImage.value = null
        viewModel.uploadImage(Uri.fromFile(file), context.contentResolver)
    } catch (e: Exception) {
        setError("照片保存失败")
    }
}

// The recorder's listener of the capture screen. Its status callback is the only place `recording`
// becomes true; the shutter label and colour follow these status changes, not the click. file
// holds the running take for cameraShutterAction.
class CameraCaptureScreenListener internal constructor(private val setRecording: (Boolean) -> Unit, private val setPaused: (Boolean) -> Unit) : RecordController.Listener {
    /**
     * Only cameraShutterAction writes it. CameraCaptureScreen keeps its own recordFile state
     * instead.
     */
    var file: File? = null

    override fun onStatusChange(status: RecordController.Status) {
        when (status) {
            // A new take always starts unpaused, even if the last one ended while paused.
            RecordController.Status.RECORDING -> { setRecording(true); setPaused(false) }
            RecordController.Status.PAUSED -> setPaused(true)
            RecordController.Status.RESUMED -> setPaused(false)
            // Stopping clears only the recording flag and leaves paused as it was. Other statuses
            // are ignored.
            RecordController.Status.STOPPED -> setRecording(false)
            else -> Unit
        }
    }
}

// The shutter in the form of the newer capture screen, over capture(): uploadMode "video" records
// (start, then stop) and anything else takes a photo; a finished take is mixed with the chosen
// music and uploaded.
internal fun cameraShutterAction(
    cameraContext: Context,
    listener: CameraCaptureScreenListener,
    stream: MutableState<GenericStream?>,
    captureError: MutableState<String?>,
    model: SocialViewModel,
    music: MutableState<Uri?>,
    effect: MutableState<String>,
    uploadMode: MutableState<String>,
    uploadedImage: MutableState<String?>,
    uploadedVideo: MutableState<String?>,
    isRecording: MutableState<Boolean>,
    recording: MutableState<Boolean>,
) = capture(cameraContext, listener, stream, uploadMode.value == "video", model, { uploadMode.value = it }, { captureError.value = it }, recording.value, { recording.value = it }, listener.file, { listener.file = it }, false, false) { uri ->
    if (uri != null) model.viewModelScope.launch { mixAndUploadVideo(uri, model, cameraContext, music, captureError) }
}
