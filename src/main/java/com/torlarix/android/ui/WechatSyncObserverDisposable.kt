/*
 * Disposal result for a DisposableEffect: when the effect leaves composition, it removes the
 * observer from the owner's lifecycle.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class WechatSyncObserverDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver): DisposableEffectResult{
  override fun dispose(){
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
