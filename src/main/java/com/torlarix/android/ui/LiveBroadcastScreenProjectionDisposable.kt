/*
 * Cleanup for a screen-capture effect: on dispose it stops the stored MediaProjection, if one is
 * set, and then stops ScreenCaptureService.
 */
package com.torlarix.android.ui

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import android.media.projection.MediaProjection
import com.torlarix.android.ScreenCaptureService

private class LiveBroadcastScreenProjectionDisposable(private val context: Context, private val projectionState: MutableState<MediaProjection?>) : DisposableEffectResult {
    /**
     * The service is stopped even when no projection was ever stored.
     */
    override fun dispose() { projectionState.value?.stop(); context.stopService(Intent(context, ScreenCaptureService::class.java)) }
}
