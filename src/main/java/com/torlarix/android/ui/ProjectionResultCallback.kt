package com.torlarix.android.ui

import android.content.Context
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

/** 保存捕获的参数，调用时转交给 onProjection */
class ProjectionResultCallback(
    val context: Context,
    val projectionManager: MediaProjectionManager,
    val viewModel: SocialViewModel,
    val id: Long,
    val projection: MutableState<MediaProjection?>,
    val pendingRestart: MutableState<Boolean>,
    val message: MutableState<String?>,
) : (ActivityResult) -> Any? {

    override fun invoke(result: ActivityResult): Any? {
        // The ActivityResult given at call time goes after the captured values. The three states
        // follow onProjection's parameter order.
        return onProjection(context, projectionManager, viewModel, id, projection, pendingRestart, message, result)
    }
}
