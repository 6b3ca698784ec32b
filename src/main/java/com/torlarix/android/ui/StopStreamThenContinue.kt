package com.torlarix.android.ui

import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

/** 保存捕获的参数，调用时转交给 stopStreamAndContinue */
class StopStreamThenContinue(
    val viewModel: SocialViewModel,
    val id: Long,
    val onFinished: () -> Unit,
    val stream: MutableState<GenericStream?>,
) : () -> Any? {

    override fun invoke(): Any? {
        // onFinished is handed on, not called here; the result is returned as is.
        return stopStreamAndContinue(viewModel, id, onFinished, stream)
    }
}
