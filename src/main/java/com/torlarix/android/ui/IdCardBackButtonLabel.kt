/*
 * Shows the back-side upload button's text: the upload wording while the stored value is blank
 * (whitespace-only counts), the re-upload wording otherwise.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun RowScope.IdCardBackButtonLabel(idCardBack: State<String>) {
    Text(if (idCardBack.value.isBlank()) "上传国徽面" else "重传国徽面")
}
