/*
 * Packages a live mode switch as a zero-argument function object that captures one result
 * launcher, the projection manager, context, view model, id and six mutable states, and forwards
 * them all to onModeSelected on each call. Sharing the states lets onModeSelected update
 * switching, streaming, stream, message, projection and pendingRestart where the screen sees them.
 */
package com.torlarix.android.ui

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

/** 保存捕获的参数，调用时转交给 onModeSelected */
class LiveModeSelectClick(
    val mode: String,
    val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    val projectionManager: MediaProjectionManager,
    val context: Context,
    val viewModel: SocialViewModel,
    val id: Long,
    val switching: MutableState<Boolean>,
    val streaming: MutableState<Boolean>,
    val stream: MutableState<GenericStream?>,
    val message: MutableState<String?>,
    val projection: MutableState<MediaProjection?>,
    val pendingRestart: MutableState<Boolean>,
) : () -> Any? {

    /**
     * The result comes back typed Any?, so callers must cast it to use it.
     */
    override fun invoke(): Any? {
        // A single launcher and six states, in onModeSelected's parameter order.
        return onModeSelected(mode, launcher, projectionManager, context, viewModel, id, switching, streaming, stream, message, projection, pendingRestart)
    }
}
