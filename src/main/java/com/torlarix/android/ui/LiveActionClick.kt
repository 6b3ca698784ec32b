/*
 * Packages a live-broadcast action as a zero-argument function object. The constructor captures
 * the mode, context, room, two activity result launchers, the projection manager, view model, id,
 * column scope and five mutable states, and each invoke passes all of them to handleLiveAction.
 * Because the states are MutableState holders, handleLiveAction can read and write the same values
 * the caller's UI observes.
 */
package com.torlarix.android.ui

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream
import com.torlarix.android.data.LiveRoom

/** 保存捕获的参数，调用时转交给 handleLiveAction */
class LiveActionClick(
    val mode: String,
    val context: Context,
    val room: LiveRoom,
    val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    val projectionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    val projectionManager: MediaProjectionManager,
    val viewModel: SocialViewModel,
    val id: Long,
    val columnScope: ColumnScope,
    val status: MutableState<String>,
    val permissionsGranted: MutableState<Boolean>,
    val projection: MutableState<MediaProjection?>,
    val liveStream: MutableState<GenericStream?>,
    val isLive: MutableState<Boolean>,
) : () -> Any? {

    /**
     * Each call re-reads the same captured references, so state changed during one call is seen by
     * the next.
     */
    override fun invoke(): Any? {
        // Arguments go in the order handleLiveAction declares. The result is returned unchanged.
        return handleLiveAction(mode, context, room, permissionLauncher, projectionLauncher, projectionManager, viewModel, id, columnScope, status, permissionsGranted, projection, liveStream, isLive)
    }
}
