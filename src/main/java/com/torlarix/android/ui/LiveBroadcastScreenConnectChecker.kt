/*
 * Maps the streaming library's connection callbacks onto shared Compose state: the connecting,
 * streaming and streamError holders. A successful connection also updates the room's live status
 * in the view model.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.MutableState
import com.pedro.common.ConnectChecker
import com.pedro.library.generic.GenericStream

internal class LiveBroadcastScreenConnectChecker(private val connecting: MutableState<Boolean>, private val streamError: MutableState<String?>, private val viewModel: SocialViewModel, private val id: Long, private val streaming: MutableState<Boolean>, private val stream: MutableState<GenericStream?>) : ConnectChecker {
    override fun onAuthSuccess() = Unit
    /**
     * An auth error records a message and stops the held stream, if there is one; it leaves the
     * connecting and streaming flags unchanged.
     */
    override fun onAuthError() { streamError.value = "推流鉴权失败"; stream.value?.stopStream() }
    /**
     * Only a successful connection marks room id as live through changeLiveStatus; disconnect and
     * failure only clear the local flags.
     */
    override fun onConnectionSuccess() { connecting.value = false; streaming.value = true; viewModel.changeLiveStatus(id, true) }
    override fun onConnectionFailed(reason: String) { connecting.value = false; streaming.value = false; streamError.value = "推流失败：$reason"; stream.value?.stopStream() }
    override fun onDisconnect() { connecting.value = false; streaming.value = false }
    /**
     * A new attempt clears any earlier error message before the outcome is known.
     */
    override fun onConnectionStarted(url: String) { connecting.value = true; streamError.value = null }
}
