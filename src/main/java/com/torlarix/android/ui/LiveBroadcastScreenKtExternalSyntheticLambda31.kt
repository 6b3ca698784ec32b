package com.torlarix.android.ui

import android.content.Context
import androidx.compose.runtime.MutableState

/** 保存捕获的参数，调用时转交给 onLocationRequested */
class LiveBroadcastScreenKtExternalSyntheticLambda31(
    val context: Context,
    val firstState: MutableState<String?>,
    val viewModel: SocialViewModel,
    val id: Long,
    val secondState: MutableState<String?>,
) : () -> Any? {

    override fun invoke(): Any? {
        // Here firstState sits between context and viewModel, matching
        // onLocationRequested's parameter order, not a shared layout.
        return onLocationRequested(context, firstState, viewModel, id, secondState)
    }
}
