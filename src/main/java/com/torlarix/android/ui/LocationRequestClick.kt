package com.torlarix.android.ui

import android.content.Context
import androidx.compose.runtime.MutableState

/** 保存捕获的参数，调用时转交给 onLocationRequested */
class LocationRequestClick(
    val context: Context,
    val message: MutableState<String?>,
    val viewModel: SocialViewModel,
    val id: Long,
    val panelKey: MutableState<String?>,
) : () -> Any? {

    override fun invoke(): Any? {
        // Here message sits between context and viewModel, matching
        // onLocationRequested's parameter order, not a shared layout.
        return onLocationRequested(context, message, viewModel, id, panelKey)
    }
}
