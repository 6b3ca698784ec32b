package com.torlarix.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Calls onPhoto once a photo has been uploaded in photo mode.
internal suspend fun CameraCaptureScreenOnPhotoEffect(
    onPhoto: () -> Unit,
    uploadMode: MutableState<String>,
    uploadedImage: State<String?>,
) {
    // Both must hold. An image still set while in video mode triggers nothing.
    if ((uploadMode.value == "photo") && (uploadedImage.value != null)) {
        onPhoto()
    }
}
