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
class LiveBroadcastScreenKtExternalSyntheticLambda56(
    val text: String,
    val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    val projectionManager: MediaProjectionManager,
    val context: Context,
    val viewModel: SocialViewModel,
    val id: Long,
    val firstState: MutableState<Boolean>,
    val secondState: MutableState<Boolean>,
    val thirdState: MutableState<GenericStream?>,
    val fourthState: MutableState<String?>,
    val fifthState: MutableState<MediaProjection?>,
    val sixthState: MutableState<Boolean>,
) : () -> Any? {

    override fun invoke(): Any? {
        // A single launcher and six states, in onModeSelected's parameter order.
        return onModeSelected(text, launcher, projectionManager, context, viewModel, id, firstState, secondState, thirdState, fourthState, fifthState, sixthState)
    }
}
