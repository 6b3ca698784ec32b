/*
 * Draws two login-mode tabs sharing one integer state: 0 for password login, 1 for code login.
 */
package com.torlarix.android.ui

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
private fun loginModeTabs(mode: MutableIntState) {
    // Any value besides 0 or 1 leaves both tabs unselected.
    Tab(selected = mode.intValue == 0, onClick = { mode.intValue = 0 }, text = { passwordTabLabel() })
    Tab(selected = mode.intValue == 1, onClick = { mode.intValue = 1 }, text = { smsCodeTabLabel() })
}

@Composable
private fun passwordTabLabel() = Text("密码登录")

@Composable
private fun smsCodeTabLabel() = Text("验证码登录")
