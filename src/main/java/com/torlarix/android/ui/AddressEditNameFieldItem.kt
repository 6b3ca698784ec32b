/*
 * Shows the recipient-name input, bound two-way to a MutableState<String> the caller owns.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AddressEditNameFieldItem(private val name: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The remembered setter keeps one lambda instance across recompositions.
        AddressField(name.value, remember { { value: String -> name.value = value } }, "收货人姓名")
    }
}
