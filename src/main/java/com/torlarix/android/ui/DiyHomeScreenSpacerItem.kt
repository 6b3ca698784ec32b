/*
 * Renders a vertical spacer whose height comes from the component's heightConfig number.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DiyHomeScreenSpacerItem(private val component: Map<String, Any?>) {
    /**
     * For example, a heightConfig of 2 gives a 4dp spacer and 12 gives 12dp, and unlike the other
     * cells this one takes a non-nullable map.
     */
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // Configured height, never less than 4dp
        Spacer(Modifier.height(component.number("heightConfig").coerceAtLeast(4.0).toFloat().dp))
    }
}
