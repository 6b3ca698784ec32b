/*
 * Shows the district input, bound two-way to a MutableState<String> the caller owns.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AddressEditDistrictFieldItem(private val district: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The remembered setter keeps one lambda instance across recompositions, and each edit
        // writes into district.
        AddressField(district.value, remember { { value: String -> district.value = value } }, "区县，例如：西湖区")
    }
}
