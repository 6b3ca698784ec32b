/*
 * Supplies the body text field of the text-post form as a lazy-list item that edits a shared
 * MutableState.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class TextPostContentItem(
    private val content: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // An edit that would exceed 1000 characters is dropped whole, not truncated: pasting 1200
        // characters into an empty field leaves it empty.
        OutlinedTextField(
            value = content.value,
            onValueChange = { if (it.length <= 1000) content.value = it },
            label = { Text("正文") },
            modifier = Modifier.fillMaxWidth(),
            minLines = 6,
        )
    }
}
