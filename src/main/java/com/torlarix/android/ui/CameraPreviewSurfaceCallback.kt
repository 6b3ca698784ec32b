/*
 * Ties a GenericStream's camera preview to the lifetime of a SurfaceView's surface. Preview starts
 * when the surface is created, follows its size, and stops when the surface is destroyed.
 */
package com.torlarix.android.ui

import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

// SurfaceHolder.Callback for camera preview.
class CameraPreviewSurfaceCallback internal constructor(
    private val stream: MutableState<GenericStream?>,
    private val surfaceView: SurfaceView
) : SurfaceHolder.Callback {

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The stream is read from state on every callback, so a stream set after construction is
        // used. The isOnPreview check avoids starting preview twice.
        stream.value?.takeIf { !it.isOnPreview }?.startPreview(surfaceView)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        stream.value?.glInterface?.setPreviewResolution(width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        if (stream.value?.isOnPreview == true) {
            stream.value?.stopPreview()
        }
    }
}
