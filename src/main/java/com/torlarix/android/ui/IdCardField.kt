/*
 * Renders a full-width ID number text field inside a lazy list item, and stores a cleaned copy of
 * each edit in the caller's state.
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
internal fun LazyItemScope.IdCardField(idCard: MutableState<String>) {
    // remember keeps one setter across recompositions; uppercasing runs before the filter so a
    // lowercase x survives, e.g. "11ab0x" becomes "110X".
    val setIdCard = remember {
        { value: String ->
            // Keep digits and the check letter X, at most 18 characters
            idCard.value = value.uppercase().filter { it.isDigit() || it == 'X' }.take(18)
        }
    }
    // The field shows the stored value, so rejected characters never appear.
    OutlinedTextField(
        value = idCard.value,
        onValueChange = setIdCard,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("身份证号") },
    )
}
