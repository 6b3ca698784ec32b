/*
 * Two Compose screens edit the signed-in user's account through a shared UserViewModel. Each
 * collects the view model's flows with collectAsState, so it recomposes when new values are
 * published, and keeps unsaved input in local remembered state. Buttons stay disabled until that
 * input passes simple local checks, then pass it to view model methods. The profile screen leaves
 * right after saving, while the password screen waits for the view model's passwordChanged flag
 * before leaving.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun EditProfileScreen(viewModel: UserViewModel, onBack: () -> Unit) {
    val user by viewModel.profile.collectAsState()
    val error by viewModel.error.collectAsState()
    // Keying remember on the uid refills both fields when the profile changes from null to a
    // loaded user. Later profile emissions with the same uid leave the typed text alone.
    var nickname by remember(user?.uid) { mutableStateOf(user?.nickname.orEmpty()) }
    var avatar by remember(user?.uid) { mutableStateOf(user?.avatar.orEmpty()) }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AppTopBar("个人资料", onBack)
        OutlinedTextField(nickname, { nickname = it }, Modifier.fillMaxWidth(), label = { Text("昵称") }, singleLine = true)
        OutlinedTextField(avatar, { avatar = it }, Modifier.fillMaxWidth(), label = { Text("头像 URL（选填）") })
        // Shows 0 for the ID and the not-bound text for the phone while no profile is loaded.
        Text("用户 ID：${user?.uid ?: 0}\n手机号码：${user?.phone ?: "未绑定"}")
        ErrorView(error)
        // Enabled only when the nickname has a non-whitespace character. onBack runs right after
        // updateProfile is called, without waiting for any result from the view model.
        Button(
            enabled = nickname.isNotBlank(),
            onClick = {
                viewModel.updateProfile(nickname.trim(), avatar.trim())
                onBack()
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("保存") }
    }
}

@Composable
fun ChangePasswordScreen(viewModel: UserViewModel, onBack: () -> Unit) {
    val user by viewModel.profile.collectAsState()
    val countdown by viewModel.countdown.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val changed by viewModel.passwordChanged.collectAsState()
    val error by viewModel.error.collectAsState()
    // Not keyed, so these fields start empty each time the screen enters composition.
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }

    // Clears any success flag left from an earlier password change when the screen opens. The
    // effect below leaves the screen as soon as the flag turns true; it reads the flag itself, as
    // the value captured at the first composition may be the stale one just cleared.
    LaunchedEffect(Unit) { viewModel.passwordChanged.value = false }
    LaunchedEffect(changed) {
        if (viewModel.passwordChanged.value) onBack()
    }

    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        AppTopBar("修改登录密码", onBack)
        Card(Modifier.fillMaxWidth()) {
            Text("当前手机号：${user?.phone ?: "未绑定"}", Modifier.padding(16.dp))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = code,
                onValueChange = { code = it.filter(Char::isDigit).take(4) },
                label = { Text("手机验证码") },
                modifier = Modifier.weight(1f)
            )
            // Sending needs a non-blank phone, a countdown of 0 and no request in flight. While
            // the countdown runs, the label shows the remaining seconds, such as "42s".
            Button(
                enabled = !user?.phone.isNullOrBlank() && countdown == 0 && !loading,
                onClick = { user?.phone?.let { viewModel.sendSms(it, "change_pwd") } },
                modifier = Modifier.padding(start = 8.dp)
            ) { Text(if (countdown > 0) "${countdown}s" else "获取验证码") }
        }
        OutlinedTextField(
            newPassword,
            { newPassword = it },
            label = { Text("新登录密码，至少 6 位") },
            modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation()
        )
        OutlinedTextField(
            confirmPassword,
            { confirmPassword = it },
            label = { Text("再次输入新密码") },
            modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation()
        )
        ErrorView(error)
        // Mirrors the view model inputs: a 4-digit code, a password of at least 6 characters and
        // an identical confirmation. For example, "abc123" and "abc124" keep it disabled.
        Button(
            enabled = code.length == 4 && newPassword.length >= 6 && newPassword == confirmPassword && !loading,
            onClick = { viewModel.changePassword(code, newPassword, confirmPassword) },
            modifier = Modifier.fillMaxWidth()
        ) { Text("确认修改") }
    }
}
