package com.torlarix.android.ui

import androidx.compose.runtime.MutableState

/** 保存捕获的参数，调用时转交给 liveBroadcastScreenAction55 */
class LiveBroadcastScreenKtExternalSyntheticLambda55(
    val viewModel: SocialViewModel,
    val id: Long,
    val callback: () -> Any?,
    val state: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? {
        // callback is handed on, not called here; the result is returned as is.
        return liveBroadcastScreenAction55(viewModel, id, callback, state)
    }
}
