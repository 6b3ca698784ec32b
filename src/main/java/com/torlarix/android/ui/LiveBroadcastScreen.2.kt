package com.torlarix.android.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.pedro.common.ConnectChecker
import com.pedro.encoder.input.gl.render.filters.BeautyFilterRender
import com.pedro.encoder.input.gl.render.filters.EarlyBirdFilterRender
import com.pedro.encoder.input.gl.render.filters.GreyScaleFilterRender
import com.pedro.encoder.input.gl.render.filters.SepiaFilterRender
import com.pedro.encoder.input.sources.audio.MicrophoneSource
import com.pedro.encoder.input.sources.video.Camera2Source
import com.pedro.encoder.input.sources.video.ScreenSource
import com.pedro.encoder.input.sources.video.VideoSource
import com.pedro.library.generic.GenericStream
import com.torlarix.android.ScreenCaptureService

// Result of the screen capture permission request used by game mode.
private fun onProjection(
    context: Context,
    manager: MediaProjectionManager,
    model: SocialViewModel,
    liveId: Long,
    projection: MutableState<MediaProjection?>,
    pendingRestart: MutableState<Boolean>,
    message: MutableState<String?>,
    result: ActivityResult
) {
    if (result.resultCode == Activity.RESULT_OK && result.data != null) {
        // The foreground service is started before getMediaProjection, as Android requires for
        // screen capture.
        context.startForegroundService(Intent(context, ScreenCaptureService::class.java))
        projection.value = manager.getMediaProjection(result.resultCode, result.data!!)
        // pendingRestart tells the mode switch whether the live was streaming before the
        // permission prompt.
        model.switchLiveMode(liveId, "game", pendingRestart.value)
        pendingRestart.value = false
    } else {
        // A denial clears pendingRestart so a later grant does not restart a stream.
        pendingRestart.value = false
        message.value = "\u624b\u6e38\u76f4\u64ad\u9700\u8981\u6388\u6743\u5f55\u5236\u5c4f\u5e55"
    }
}

private fun handleImagePicked(model: SocialViewModel, context: Context, uploading: MutableState<Boolean>, uri: Uri?) {
    // A null uri means nothing was picked, and the previous upload result is kept.
    if (uri != null) {
        uploading.value = true
        // The old result is cleared so it is not taken as the result of this upload.
        model.lastUploadedImage.value = null
        model.uploadImage(uri, context.contentResolver)
    }
}

private fun onLocationRequested(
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
            // On failure the location panel opens for manual entry.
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
    // Coarse location alone is enough; fine location is requested only when neither is granted.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
    ) {
        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    } else {
        onGranted()
    }
}

private fun save(model: SocialViewModel, liveId: Long, vararg pairs: Pair<String, Any>) {
    // With duplicate keys, mapOf keeps the last value.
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
    // Repeated selections are ignored while a switch is in progress.
    if (switching.value) return
    val wasStreaming = streaming.value
    // Only the local push stops here; the live status is left to switchLiveMode.
    if (wasStreaming) {
        stream.value?.stopStream()
        streaming.value = false
    }
    message.value = if (wasStreaming) "\u76f4\u64ad\u6a21\u5f0f\u5df2\u5207\u6362\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb\u76f4\u64ad" else null
    if (mode == "game" && projection.value == null) {
        // Game mode needs a screen projection first; the mode switch happens in onProjection.
        pendingRestart.value = wasStreaming
        launcher.launch(manager.createScreenCaptureIntent())
    } else {
        // Leaving game mode stops the projection and its foreground service; game mode reuses an
        // existing projection without prompting again.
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
    when (effect) {
        "\u539f\u56fe" -> stream.value?.getGlInterface()?.clearFilters()
        "\u590d\u53e4" -> stream.value?.getGlInterface()?.setFilter(SepiaFilterRender())
        "\u6e05\u65b0" -> stream.value?.getGlInterface()?.setFilter(EarlyBirdFilterRender())
        "\u7f8e\u989c" -> stream.value?.getGlInterface()?.setFilter(BeautyFilterRender())
        "\u9ed1\u767d" -> stream.value?.getGlInterface()?.setFilter(GreyScaleFilterRender())
    }
    // Unknown effects leave the filters unchanged but still clear the beauty flag and close the
    // panel.
    beautyEnabled.value = effect == "\u7f8e\u989c"
    panelKey.value = null
}

private fun releaseStream(model: SocialViewModel, liveId: Long, streamState: MutableState<GenericStream?>, stream: GenericStream?) {
    if (stream != null && stream.isStreaming) {
        stream.stopStream()
        model.changeLiveStatus(liveId, false)
    }
    stream?.release()
    // The shared state is cleared only while it still points at this stream, so a newer stream is
    // left in place.
    if (streamState.value === stream) {
        streamState.value = null
    }
}

// Reuses the stream kept in the view's tag while the quality is unchanged, otherwise builds a new one.
private fun startVideoStream(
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
    // Callbacks from a view that is no longer the current surface return early, so a stale view
    // cannot replace the shared stream.
    if (surface.value !== view) return
    val existing = view.tag as? GenericStream
    val (width, height, bitrate) = videoQuality(quality)
    if (existing != null) {
        stream.value = existing
        // At the same quality the tagged stream is kept, and its preview restarts only on a valid
        // surface that is not already previewing.
        if (surfaceQualities[view] == quality) {
            if (view.holder.surface.isValid && !existing.isOnPreview) {
                existing.startPreview(view)
            }
            return
        }
        // A quality change rebuilds the stream, so an active push is stopped and the live is
        // marked offline first. releaseStream then sees it as not streaming and does not report
        // offline a second time.
        if (existing.isStreaming) {
            existing.stopStream()
            streaming.value = false
            model.changeLiveStatus(liveId, false)
        }
        if (existing.isOnPreview) {
            existing.stopPreview()
        }
        releaseStream(model, liveId, stream, existing)
        // Clearing the tag keeps later surface callbacks from reusing the released stream.
        view.tag = null
    }
    val source: VideoSource = if (mode == "game") {
        ScreenSource(view.context, projection.value!!)
    } else {
        Camera2Source(view.context)
    }
    val newStream = GenericStream(view.context, checker, source, MicrophoneSource())
    newStream.getGlInterface().setAutoHandleOrientation(true)
    // Screen frames are encoded with rotation 0 and camera frames with 90. Audio is 32000 Hz
    // stereo at 128000 bps. A failed prepare only sets the message; the stream is still stored and
    // previewed.
    if (!newStream.prepareVideo(width, height, bitrate, rotation = if (mode == "game") 0 else 90)
        || !newStream.prepareAudio(32000, true, 128000)
    ) {
        message.value = "\u5f53\u524d\u8bbe\u5907\u4e0d\u652f\u6301\u6240\u9009\u76f4\u64ad\u7f16\u7801"
    }
    view.tag = newStream
    surfaceQualities[view] = quality
    stream.value = newStream
    // On an invalid surface the preview waits for surfaceCreated, which finds this stream in the
    // tag at the same quality.
    if (view.holder.surface.isValid) {
        newStream.startPreview(view)
    }
}

// Only voice and virtual rooms hand their current stream to the dispose callback.
private fun DisposableEffectScope.releaseOnDispose(
    streamState: MutableState<GenericStream?>,
    liveType: String,
    model: SocialViewModel,
    liveId: Long
): DisposableEffectResult {
    val current = streamState.value
    // Other live types pass null, so their dispose call releases nothing and only clears the state
    // if it is already null. The stream is captured when the effect starts, so a stream created
    // later is never the one released here.
    val disposedStream = if (liveType != "voice" && liveType != "virtual") null else current
    return onDispose {
        releaseStream(model, liveId, streamState, disposedStream)
    }
}

private fun createSurfaceView(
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
    surface.value = view
    view.holder.addCallback(object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            startVideoStream(quality, surfaceQualities, model, liveId, mode, checker, surface, stream, streaming, projection, message, view)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Only the preview stops; the stream stays in the tag so it can resume when the
            // surface is recreated.
            val current = view.tag as? GenericStream ?: return
            if (current.isOnPreview) current.stopPreview()
        }
    })
    // A new view has no valid surface yet, so this call builds the stream without preview, and
    // surfaceCreated later only starts the preview.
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
    releaseStream(model, liveId, stream, view.tag as? GenericStream)
    surfaceQualities.remove(view)
    if (surface.value === view) {
        surface.value = null
    }
}

private fun updateSurfaceView(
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
    startVideoStream(quality, surfaceQualities, model, liveId, mode, checker, surface, stream, streaming, projection, message, view)
}

private fun stopStreamAndContinue(model: SocialViewModel, liveId: Long, onFinished: () -> Unit, stream: MutableState<GenericStream?>) {
    val current = stream.value
    if (current != null && current.isStreaming) {
        stream.value?.stopStream()
        model.changeLiveStatus(liveId, false)
    }
    onFinished()
}

private fun onModeSelected(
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
    selectMode(launcher, manager, context, model, liveId, switching, streaming, stream, message, projection, pendingRestart, mode)
}

private fun loadProducts(model: SocialViewModel, panelKey: MutableState<String?>) {
    panelKey.value = "products"
    model.loadLiveProductOptions()
}
