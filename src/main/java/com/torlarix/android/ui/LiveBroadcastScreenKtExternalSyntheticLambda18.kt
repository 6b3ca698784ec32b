package com.torlarix.android.ui

import android.content.Context
import android.media.projection.MediaProjectionManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import com.torlarix.android.data.LiveRoom

/** 保存捕获的参数，调用时转交给 liveBroadcastScreenAction18 */
class LiveBroadcastScreenKtExternalSyntheticLambda18(
    val text: String,
    val context: Context,
    val room: LiveRoom,
    val firstLauncher: ManagedActivityResultLauncher<*, *>,
    val secondLauncher: ManagedActivityResultLauncher<*, *>,
    val projectionManager: MediaProjectionManager,
    val viewModel: SocialViewModel,
    val id: Long,
    val columnScope: ColumnScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? {
        // Arguments go in the order liveBroadcastScreenAction18 declares. The five states are all
        // MutableState<*>, so swapping two of them still compiles and only misbehaves at run time.
        // The result is returned unchanged.
        return liveBroadcastScreenAction18(text, context, room, firstLauncher, secondLauncher, projectionManager, viewModel, id, columnScope, firstState, secondState, thirdState, fourthState, fifthState)
    }
}
