/*
 * Draws one effect's name as small text, coloured by comparing it with the shared selected-effect
 * state.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Effect name, highlighted when it is the selected effect.
@Composable
internal fun RowScope.EffectButtonLabel(name: String, effect: MutableState<String>) {
    // Only an exact string match with the stored effect gets the highlight colour. Every other
    // name stays white.
    Text(
        text = name,
        color = if (effect.value == name) Color(0xFFFF5C8A) else Color.White,
        fontSize = 12.sp,
    )
}
