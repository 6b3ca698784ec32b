/*
 * Holds one tab's route, display label and icon.
 */
package com.torlarix.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class TabItem(val route: String, val label: String, val icon: ImageVector)
