/*
 * Cleanup for a stream effect: on dispose it passes the captured stream, room id, view model and
 * state holder to releaseStream.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

private class LiveBroadcastScreenStreamDisposable(private val stream: GenericStream, private val viewModel: SocialViewModel, private val id: Long, private val streamState: MutableState<GenericStream?>) : DisposableEffectResult {
    override fun dispose() = releaseStream(viewModel, id, streamState, stream)
}
