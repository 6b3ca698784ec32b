/*
 * Builds a light Material 3 color scheme from the brand colors, applies it with MaterialTheme,
 * then overrides LocalDensity for the content so every dp and sp value renders at a reduced size.
 */
package com.torlarix.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density

val BrandRed = Color(0xFFE93323)
val BrandOrange = Color(0xFFF67A38)
val PageBackground = Color(0xFFF7F7F7)

@Composable
fun TorlarixTheme(content: @Composable () -> Unit) {
    val colorScheme = lightColorScheme(
        primary = BrandRed,
        onPrimary = Color.White,
        primaryContainer = Color(0xFFFFE6E2),
        onPrimaryContainer = BrandRed,
        secondary = BrandOrange,
        background = PageBackground,
        surface = Color.White,
        surfaceVariant = Color(0xFFF2F2F2)
    )

    MaterialTheme(
        colorScheme = colorScheme
    ) {
        // Shrink layout and text sizes by a uniform factor for a more compact UI.
        val density = LocalDensity.current
        // Text shrinks more than layout because sp-to-px multiplies density by fontScale: at
        // density 3.0 and fontScale 1.0, 100.dp goes from 300 to 276 px, while 16.sp goes from 48
        // to about 40.6 px.
        val compactDensity = Density(
            density = density.density * 0.92f,
            fontScale = density.fontScale * 0.92f,
        )
        // The override sits inside MaterialTheme, so only content sees the compact density.
        CompositionLocalProvider(LocalDensity provides compactDensity) {
            content()
        }
    }
}
