/*
 * Renders the password visibility toggle icon, its image and accessibility text flipping with the
 * shared boolean state.
 */
package com.torlarix.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun passwordVisibilityIcon(passwordVisible: MutableState<Boolean>) {
    // When visible, icon and description offer hiding; otherwise, showing.
    Icon(
        imageVector = if (passwordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
        contentDescription = if (passwordVisible.value) "隐藏密码" else "显示密码"
    )
}
