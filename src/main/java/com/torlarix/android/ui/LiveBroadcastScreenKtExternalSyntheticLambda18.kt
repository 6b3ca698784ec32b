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
class LiveBroadcastScreenKtExternalSyntheticLambda18(
    val text: String,
    val context: Context,
    val room: LiveRoom,
    val firstLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    val secondLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    val projectionManager: MediaProjectionManager,
    val viewModel: SocialViewModel,
    val id: Long,
    val columnScope: ColumnScope,
    val firstState: MutableState<String>,
    val secondState: MutableState<Boolean>,
    val thirdState: MutableState<MediaProjection?>,
    val fourthState: MutableState<GenericStream?>,
    val fifthState: MutableState<Boolean>,
) : () -> Any? {

    override fun invoke(): Any? {
        // Arguments go in the order handleLiveAction declares. The result is returned unchanged.
        return handleLiveAction(text, context, room, firstLauncher, secondLauncher, projectionManager, viewModel, id, columnScope, firstState, secondState, thirdState, fourthState, fifthState)
    }
}
