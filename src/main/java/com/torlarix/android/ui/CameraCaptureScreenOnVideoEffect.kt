package com.torlarix.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Calls onVideo once a video has been uploaded in video mode.
internal suspend fun CameraCaptureScreenOnVideoEffect(
    onVideo: () -> Unit,
    uploadMode: MutableState<String>,
    uploadedVideo: State<String?>,
) {
    // The mode string must match exactly. Any other mode, or a null video, does nothing.
    if ((uploadMode.value == "video") && (uploadedVideo.value != null)) {
        onVideo()
    }
}
