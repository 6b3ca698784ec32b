/*
 * Renders a letter section heading for a lazy list in gray text, with 8dp vertical padding and
 * none horizontally.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class CityLetterHeader(
    private val letter: String,
) {
    /**
     * The LazyItemScope parameter is not read; the output depends only on letter.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Text(
            text = letter,
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
            color = Color.Gray,
        )
    }
}
