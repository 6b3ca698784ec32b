/*
 * Adds a single full-width text field for the adaptation note to a lazy list, and each edit is
 * written into descriptionState. The submit button later trims that value and sends it. minLines =
 * 4 keeps at least four lines visible.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal fun LazyListScope.CopyrightDescriptionField(
    descriptionState: MutableState<String>
) {
    item {
        OutlinedTextField(
            value = descriptionState.value,
            onValueChange = { descriptionState.value = it },
            label = { Text("适配说明", maxLines = 1) },
            modifier = Modifier.fillMaxWidth(),
            minLines = 4
        )
    }
}
