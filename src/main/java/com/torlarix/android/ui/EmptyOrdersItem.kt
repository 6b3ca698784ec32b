/*
 * Empty-state lazy-list item whose text says no matching orders during a search, else no orders
 * yet.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class EmptyOrdersItem(
    private val keyword: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EmptyView(if (keyword.value.isNotBlank()) "没有找到相关订单" else "暂无订单")
    }
}
