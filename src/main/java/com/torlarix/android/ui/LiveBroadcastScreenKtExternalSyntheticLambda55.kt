package com.torlarix.android.ui

import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

/** 保存捕获的参数，调用时转交给 stopStreamAndContinue */
class LiveBroadcastScreenKtExternalSyntheticLambda55(
    val viewModel: SocialViewModel,
    val id: Long,
    val callback: () -> Unit,
    val state: MutableState<GenericStream?>,
) : () -> Any? {

    override fun invoke(): Any? {
        // callback is handed on, not called here; the result is returned as is.
        return stopStreamAndContinue(viewModel, id, callback, state)
    }
}
