/*
 * Writes camera-switch outcomes into a shared error state. A successful facing change clears it,
 * and a camera error fills it.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.MutableState
import com.pedro.encoder.input.video.CameraCallbacks
import com.pedro.encoder.input.video.CameraHelper

// Camera switch callbacks for GenericStream.
class CameraSourceCallbacks internal constructor(private val captureError: MutableState<String?>) : CameraCallbacks {
    override fun onCameraChanged(facing: CameraHelper.Facing) {
        captureError.value = null
    }
    /**
     * Open and disconnect events are ignored, which leaves any earlier error in place.
     */
    override fun onCameraOpened() = Unit
    override fun onCameraDisconnected() = Unit
    override fun onCameraError(error: String) {
        captureError.value = "摄像头切换失败：$error"
    }
}
