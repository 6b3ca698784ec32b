/*
 * Draws a full-width text field, at least three lines tall, bound to a shared description state.
 * Each edit is written straight into that state, and the field then recomposes with the new value.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

private class DirectorDescriptionField(private val description: MutableState<String>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // Reading value here makes this composable recompose whenever the state changes.
        val descriptionText = description.value
        // Remembered without keys, so the first callback created at this position is reused on
        // every later recomposition.
        val onValueChange = remember {
                { input: String -> description.value = input
                }
        }
        OutlinedTextField(
                value = descriptionText,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("描述") },
                minLines = 3,
        )
    }
}
