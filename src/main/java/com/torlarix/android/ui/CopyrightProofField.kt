package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal fun LazyListScope.CopyrightProofField(
    proofState: MutableState<String>
) {
    item {
        OutlinedTextField(
            value = proofState.value,
            onValueChange = { proofState.value = it },
            label = { Text("版权/授权说明", maxLines = 1) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
