/*
 * Shows the logged-out prompt through EmptyView with a message, a button label and the login
 * callback, either directly or through the private lazy-item wrapper.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ProfileScreenLoginItem(
    private val onLogin: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        LoginPrompt(onLogin)
    }
}

@Composable
internal fun LoginPrompt(onLogin: () -> Unit) {
    EmptyView("登录后享受完整商城服务", "立即登录", onLogin)
}
