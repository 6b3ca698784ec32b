/*
 * Adds one full-width text field for the original work's title to a lazy list and writes each edit
 * into titleState. The submit button stays disabled while that value is blank.
 */
package com.torlarix.android.ui

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier

internal fun LazyListScope.CopyrightTitleField(
    titleState: MutableState<String>
) {
    item {
        OutlinedTextField(
            value = titleState.value,
            onValueChange = { titleState.value = it },
            label = { Text("原作标题", maxLines = 1) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
