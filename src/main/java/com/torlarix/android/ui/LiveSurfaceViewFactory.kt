package com.torlarix.android.ui

import android.content.Context
import android.media.projection.MediaProjection
import android.view.SurfaceView
import android.view.View
import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

/** 保存捕获的参数，调用时转交给 createSurfaceView */
internal class LiveSurfaceViewFactory(
    val previewView: MutableState<SurfaceView?>,
    val quality: String,
    val configuredQualities: MutableMap<View, String>,
    val viewModel: SocialViewModel,
    val id: Long,
    val mode: String,
    val checker: LiveBroadcastScreenConnectChecker,
    val stream: MutableState<GenericStream?>,
    val streaming: MutableState<Boolean>,
    val projection: MutableState<MediaProjection?>,
    val streamError: MutableState<String?>,
) : (Context) -> Any? {

    override fun invoke(context: Context): Any? {
        // The Context given at call time goes last. quality and mode are both String, so a swapped
        // pair still compiles; keep the order createSurfaceView declares.
        return createSurfaceView(previewView, quality, configuredQualities, viewModel, id, mode, checker, stream, streaming, projection, streamError, context)
    }
}
