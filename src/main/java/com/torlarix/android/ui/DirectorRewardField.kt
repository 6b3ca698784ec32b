/*
 * Draws a full-width reward field bound to a shared state. Each edit is filtered character by
 * character, and only digits and dots are kept. The filtered text is then written back to the
 * state, so the field shows the cleaned value on its next recomposition.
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

private class DirectorRewardField(private val reward: MutableState<String>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        val rewardText = reward.value
        // Keeps only digits and dots so the reward stays a plain amount.
        val onValueChange = remember {
                { input: String -> val sequence: CharSequence = input
                        val length = sequence.length
                        var index = 0
                        val appendable = StringBuilder()
                        while (index < length) {
                                val char = sequence[index]
                                // isDigit accepts any Unicode digit, not only ASCII ones, and more
                                // than one dot can pass. For example, "¥12.5元" becomes "12.5",
                                // while "1.2.3" stays unchanged.
                                if ((char).isDigit() || char == '.') {
                                        appendable.append(char)
                                }
                                index += 1
                        }
                        // The state is written even when no character survives, so "abc" leaves
                        // the field empty.
                        reward.value = appendable.toString()
                }
        }
        OutlinedTextField(
                value = rewardText,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("报酬") },
        )
    }
}
