/*
 * Shows the phone input, bound two-way to a MutableState<String>, with no format check here.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AddressEditPhoneFieldItem(private val phone: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered so that the same setter instance is passed on each recomposition.
        AddressField(phone.value, remember { { value: String -> phone.value = value } }, "联系电话")
    }
}
