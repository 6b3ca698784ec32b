package com.torlarix.android.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.torlarix.android.data.VideoMusicMixer

// Mixes the chosen music into the video when one is set (falling back to the source), then uploads it.
internal suspend fun mixAndUploadVideo(
    source: Uri,
    model: SocialViewModel,
    context: Context,
    music: MutableState<Uri?>,
    captureError: MutableState<String?>,
) {
    try {
        // With no music set, the source is uploaded unmixed.
        val uploadUri = music.value?.let { audio ->
            VideoMusicMixer.mix(context, source, audio)
        } ?: source
        model.uploadVideo(uploadUri, context.contentResolver)
    } catch (e: Exception) {
        // Mixing and upload failures both land here. A null message leaves captureError null.
        captureError.value = e.message
    }
}
