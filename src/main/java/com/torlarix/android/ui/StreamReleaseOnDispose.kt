/*
 * Adapts releaseOnDispose into a function of DisposableEffectScope, capturing the stream state,
 * live type, view model and id.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.pedro.library.generic.GenericStream

/** 保存捕获的参数，调用时转交给 releaseOnDispose */
class StreamReleaseOnDispose(
    val streamState: MutableState<GenericStream?>,
    val liveType: String,
    val viewModel: SocialViewModel,
    val id: Long,
) : (DisposableEffectScope) -> Any? {

    override fun invoke(scope: DisposableEffectScope): Any? {
        // releaseOnDispose is called on the scope received at call time, not a captured one.
        return scope.releaseOnDispose(streamState, liveType, viewModel, id)
    }
}
