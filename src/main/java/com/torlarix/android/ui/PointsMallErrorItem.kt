/*
 * Shows the current value of an error State, possibly null, through ErrorView.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class PointsMallErrorItem(private val error: State<String?>) {

    @Composable
    public fun Content() {
        ErrorView(error.value)
    }
}
