/*
 * Bundles the camera screen's context, listener and shared state so the shutter can be passed on
 * as a plain no-argument function. The MutableState holders are shared references rather than
 * copies, so changes made through them are seen by every other holder of the same state.
 */
package com.torlarix.android.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

// Captured screen state handed to the shutter action when invoked.
class CameraShutterAction(
    val context: Context,
    val listener: CameraCaptureScreenListener,
    val stream: MutableState<GenericStream?>,
    val captureError: MutableState<String?>,
    val model: SocialViewModel,
    val music: MutableState<Uri?>,
    val effect: MutableState<String>,
    val uploadMode: MutableState<String>,
    val uploadedImage: MutableState<String?>,
    val uploadedVideo: MutableState<String?>,
    val isRecording: MutableState<Boolean>,
    val recording: MutableState<Boolean>
) : () -> Any? {
    /**
     * This returns Any, which is narrower than the Any? of the function type it implements. Each
     * call runs cameraShutterAction again with the same held holders.
     */
    override fun invoke(): Any = cameraShutterAction(
        cameraContext = context,
        listener = listener,
        stream = stream,
        captureError = captureError,
        model = model,
        music = music,
        effect = effect,
        uploadMode = uploadMode,
        uploadedImage = uploadedImage,
        uploadedVideo = uploadedVideo,
        isRecording = isRecording,
        recording = recording
    )
}
