/*
 * Renders a full-width name field in a lazy list item that mirrors the caller's state.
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

@Composable
internal fun LazyItemScope.RealNameField(realName: MutableState<String>) {
    // Unlike the ID and phone fields, the input is stored exactly as typed: no trimming, length
    // cap or character filter, and an empty string is accepted.
    val setRealName = remember {
        { value: String ->
            realName.value = value
        }
    }
    OutlinedTextField(
        value = realName.value,
        onValueChange = setRealName,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("人像面姓名") },
    )
}
