package com.torlarix.android.ui

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/** 保存捕获的参数，调用时转交给 liveBroadcastScreenAction48 */
class LiveBroadcastScreenKtExternalSyntheticLambda48(
    val state: MutableState<*>,
    val text: String,
    val viewModel: SocialViewModel,
    val id: Long,
) : (DisposableEffectScope) -> Any? {

    override fun invoke(scope: DisposableEffectScope): Any? {
        // The DisposableEffectScope given at call time goes last, after the captured values.
        return liveBroadcastScreenAction48(state, text, viewModel, id, scope)
    }
}
