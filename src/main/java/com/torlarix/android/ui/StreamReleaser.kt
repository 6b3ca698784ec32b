/*
 * Releases whatever stream the shared state holds when the owning Compose effect is disposed.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

private class StreamReleaser(private val streamState: MutableState<GenericStream?>) : DisposableEffectResult {
    override fun dispose() {
        // Skips the release if no stream is set.
        val stream = streamState.value
        stream?.release()
    }
}
