package com.torlarix.android.ui

import android.content.Context
import android.media.projection.MediaProjectionManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/** 保存捕获的参数，调用时转交给 liveBroadcastScreenAction56 */
class LiveBroadcastScreenKtExternalSyntheticLambda56(
    val text: String,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val projectionManager: MediaProjectionManager,
    val context: Context,
    val viewModel: SocialViewModel,
    val id: Long,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? {
        // A single launcher and six MutableState<*> values. A mix-up among the states compiles
        // without error, so keep liveBroadcastScreenAction56's parameter order.
        return liveBroadcastScreenAction56(text, launcher, projectionManager, context, viewModel, id, firstState, secondState, thirdState, fourthState, fifthState, sixthState)
    }
}
