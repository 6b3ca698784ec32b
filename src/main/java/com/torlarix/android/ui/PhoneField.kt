/*
 * Renders a full-width phone number field in a lazy list item, and stores a cleaned copy of each
 * edit in the caller's state.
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
internal fun LazyItemScope.PhoneField(phone: MutableState<String>) {
    // Filtering runs before truncation, so "138-0013-8000" becomes "13800138000"; digits past the
    // eleventh are dropped rather than rejecting the edit.
    val setPhone = remember {
        { value: String ->
            // Keep digits only, at most 11 of them
            phone.value = value.filter(Char::isDigit).take(11)
        }
    }
    // The field shows the stored value, so characters the setter removed never reach the screen.
    OutlinedTextField(
        value = phone.value,
        onValueChange = setPhone,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("手机号") },
    )
}
