/*
 * Shows the screen's top bar, titled for editing when addressId is positive (for example 7) and
 * for adding when it is 0 or negative.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AddressEditTopBarItem(
    private val addressId: Long,
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AppTopBar(if (addressId > 0L) "编辑地址" else "添加地址", onBack = onBack)
    }
}
