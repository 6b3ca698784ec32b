/*
 * Bridges streaming connection callbacks into Compose state, recording only failure reasons for
 * the UI and ignoring every other event.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.MutableState
import com.pedro.common.ConnectChecker

private class CameraConnectChecker(private val captureError: MutableState<String?>) : ConnectChecker {
    override fun onConnectionStarted(url: String) = Unit
    override fun onConnectionSuccess() = Unit
    /**
     * A later failure overwrites the earlier reason.
     */
    override fun onConnectionFailed(reason: String) {
        captureError.value = reason
    }
    override fun onDisconnect() = Unit
    override fun onAuthError() = Unit
    override fun onAuthSuccess() = Unit
}
