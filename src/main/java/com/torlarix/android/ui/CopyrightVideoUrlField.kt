/*
 * Adds one full-width text field for the original video link and writes each edit into
 * videoUrlState. The submit button enables only once this untrimmed value starts with http and the
 * title is not blank.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal fun LazyListScope.CopyrightVideoUrlField(
    videoUrlState: MutableState<String>
) {
    item {
        OutlinedTextField(
            value = videoUrlState.value,
            onValueChange = { videoUrlState.value = it },
            label = { Text("原作视频链接", maxLines = 1) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
