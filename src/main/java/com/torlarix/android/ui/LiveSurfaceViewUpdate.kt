package com.torlarix.android.ui

import android.media.projection.MediaProjection
import android.view.SurfaceView
import android.view.View
import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

/** 保存捕获的参数，调用时转交给 updateSurfaceView */
internal class LiveSurfaceViewUpdate(
    val quality: String,
    val configuredQualities: MutableMap<View, String>,
    val viewModel: SocialViewModel,
    val id: Long,
    val mode: String,
    val checker: LiveBroadcastScreenConnectChecker,
    val previewView: MutableState<SurfaceView?>,
    val stream: MutableState<GenericStream?>,
    val streaming: MutableState<Boolean>,
    val projection: MutableState<MediaProjection?>,
    val streamError: MutableState<String?>,
) : (SurfaceView) -> Any? {

    override fun invoke(surfaceView: SurfaceView): Any? {
        // Same captures as LiveSurfaceViewFactory, but previewView comes seventh and the SurfaceView given at
        // call time goes last. quality and mode share a type, so the compiler won't catch a swap.
        return updateSurfaceView(quality, configuredQualities, viewModel, id, mode, checker, previewView, stream, streaming, projection, streamError, surfaceView)
    }
}
