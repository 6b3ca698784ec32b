/*
 * Shows the given label unchanged as button text inside a Row.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.LiveChoiceDialogButtonLabel(label: String) {
    Text(label)
}
