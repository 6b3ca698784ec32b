package com.torlarix.android.ui

import android.content.Context
import android.media.projection.MediaProjectionManager
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

/** 保存捕获的参数，调用时转交给 liveBroadcastScreenAction7 */
class LiveBroadcastScreenKtExternalSyntheticLambda7(
    val context: Context,
    val projectionManager: MediaProjectionManager,
    val viewModel: SocialViewModel,
    val id: Long,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
) : (ActivityResult) -> Any? {

    override fun invoke(result: ActivityResult): Any? {
        // The ActivityResult given at call time goes after the captured values. The three states
        // are untyped, so their order isn't checked.
        return liveBroadcastScreenAction7(context, projectionManager, viewModel, id, firstState, secondState, thirdState, result)
    }
}
