/*
 * Ties a SurfaceView's surface lifecycle to the GenericStream held in the view's tag. Creating the
 * surface starts streaming unless a stream there is already previewing, resizing updates the
 * preview resolution, and destroying stops only the preview. The constructor captures what
 * startVideoStream needs and passes it on unchanged, with surfaceView last. No method here writes
 * the tag, so the resize and destroy paths act only once a stream has been stored there.
 */
package com.torlarix.android.ui

import android.media.projection.MediaProjection
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

// ── Surface 回调 ──────────────────────────────────────────────────────────
/** SurfaceView 生命周期回调，管理推流相关的预览与改尺寸 */
class LiveBroadcastScreenSurfaceCallback internal constructor(
    private val surfaceView: SurfaceView,
    private val quality: String,
    private val configuredQualities: MutableMap<View, String>,
    private val viewModel: SocialViewModel,
    private val id: Long,
    private val mode: String,
    private val checker: LiveBroadcastScreenConnectChecker,
    private val previewView: MutableState<SurfaceView?>,
    private val stream: MutableState<GenericStream?>,
    private val streaming: MutableState<Boolean>,
    private val projection: MutableState<MediaProjection?>,
    private val streamError: MutableState<String?>,
) : SurfaceHolder.Callback {

    /** Surface 创建时，若尚无处于预览中的 GenericStream 则启动推流 */
    override fun surfaceCreated(holder: SurfaceHolder) {
        val existingStream = surfaceView.tag as? GenericStream
        // A surface recreated after being destroyed finds a stream whose preview was stopped, so
        // streaming starts again; a stream still previewing is left alone to avoid a second start.
        if (existingStream == null || !existingStream.isOnPreview) {
            startVideoStream(quality, configuredQualities, viewModel, id, mode, checker, previewView, stream, streaming, projection, streamError, surfaceView)
        }
    }

    /** Surface 尺寸变化时更新预览分辨率 */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // A missing or non-GenericStream tag returns early, so size changes before a stream exists
        // are ignored.
        val s = surfaceView.tag as? GenericStream ?: return
        s.glInterface?.setPreviewResolution(width, height)
    }

    /** Surface 销毁时停止本地预览 */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        val s = surfaceView.tag as? GenericStream ?: return
        // The stream stays in the tag, where the next surfaceCreated finds it not previewing.
        if (s.isOnPreview) s.stopPreview()
    }
}
