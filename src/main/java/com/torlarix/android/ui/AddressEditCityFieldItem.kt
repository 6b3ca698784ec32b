/*
 * Shows the city input, bound two-way to a MutableState<String> the caller owns.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AddressEditCityFieldItem(private val city: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The remembered setter keeps one lambda instance across recompositions.
        AddressField(city.value, remember { { value: String -> city.value = value } }, "城市，例如：杭州市")
    }
}
