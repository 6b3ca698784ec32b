/*
 * Shows the province input, bound two-way to a MutableState<String> the caller owns.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AddressEditProvinceFieldItem(private val province: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The remembered setter keeps one lambda instance across recompositions, and each edit
        // writes into province.
        AddressField(province.value, remember { { value: String -> province.value = value } }, "省份，例如：浙江省")
    }
}
