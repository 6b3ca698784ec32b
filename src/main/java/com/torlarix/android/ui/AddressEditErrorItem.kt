/*
 * Shows the current error text by passing the State's nullable value to ErrorView on each
 * recomposition.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class AddressEditErrorItem(
    private val error: State<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ErrorView(error.value)
    }
}
