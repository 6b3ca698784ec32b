package com.torlarix.android.ui

import android.content.Context
import androidx.compose.runtime.MutableState

/** 保存捕获的参数，调用时转交给 liveBroadcastScreenAction31 */
class LiveBroadcastScreenKtExternalSyntheticLambda31(
    val context: Context,
    val firstState: MutableState<*>,
    val viewModel: SocialViewModel,
    val id: Long,
    val secondState: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? {
        // Here firstState sits between context and viewModel, matching
        // liveBroadcastScreenAction31's parameter order, not a shared layout.
        return liveBroadcastScreenAction31(context, firstState, viewModel, id, secondState)
    }
}
