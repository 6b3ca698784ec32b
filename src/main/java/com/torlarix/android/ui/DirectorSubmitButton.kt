/*
 * Draws the full-width publish button. It is enabled only when the IP id is positive and both
 * title and role name are not blank. A click sends the current field values to createCollaboration
 * on the view model.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

private class DirectorSubmitButton(private val viewModel: DramaCreatorViewModel, private val ipId: MutableLongState, private val title: MutableState<String>, private val roleName: MutableState<String>, private val reward: MutableState<String>, private val description: MutableState<String>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        val enabled = ipId.longValue > 0 && title.value.isNotBlank() && roleName.value.isNotBlank()
        val modifier = Modifier.fillMaxWidth()
        // Keyed only on viewModel. The callback reads the state objects when clicked, so it always
        // sends their latest values. Reward is sent untrimmed, since the reward field already
        // strips every character that is not a digit or a dot.
        val onClick = remember(viewModel) {
                { viewModel.createCollaboration(ipId.longValue, title.value.trim(), roleName.value.trim(), reward.value, description.value.trim()) }
        }
        Button(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                content = { Text("发布") },
        )
    }
}
