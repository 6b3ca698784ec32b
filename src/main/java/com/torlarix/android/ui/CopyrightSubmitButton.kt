package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal fun LazyListScope.CopyrightSubmitButton(
    viewModel: DramaCreatorViewModel,
    titleState: MutableState<String>,
    videoUrlState: MutableState<String>,
    proofState: MutableState<String>,
    descriptionState: MutableState<String>
) {
    item {
        // Submitting needs a title and a link that starts with "http".
        val canSubmit = titleState.value.isNotBlank() && videoUrlState.value.startsWith("http")
        Button(
            onClick = {
                viewModel.submitCopyright(
                    titleState.value.trim(),
                    videoUrlState.value.trim(),
                    proofState.value.trim(),
                    descriptionState.value.trim()
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = canSubmit
        ) { Text("提交版权审核") }
    }
}
