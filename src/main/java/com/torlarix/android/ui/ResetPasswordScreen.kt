/*
 * Renders a password-reset form: the phone, code and two password fields are local state, while
 * countdown, loading, error, reset result and SMS reply are collected from the view model. The
 * user first asks the view model to send an SMS code, then submits phone, code and new password to
 * resetPassword. When resetSuccess becomes true, the screen calls consumeResetSuccess and then
 * onBack.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ResetPasswordScreen(viewModel: UserViewModel, onBack: () -> Unit) {
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    val countdown by viewModel.countdown.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val resetSuccess by viewModel.resetSuccess.collectAsState()
    val smsMessage by viewModel.smsMessage.collectAsState()
    // Accepts exactly 11 digits starting with 1, so "13800000000" passes while "23800000000" or a
    // 10-digit entry fails; both buttons depend on it.
    val phoneValid = phone.matches(Regex("^1\\d{10}$"))
    // Keyed on resetSuccess, so it reruns only when that value changes; the flag is consumed
    // before onBack leaves the screen.
    LaunchedEffect(resetSuccess) { if (resetSuccess) { viewModel.consumeResetSuccess(); onBack() } }
    Column(Modifier.padding(20.dp)) {
        AppTopBar("找回密码", onBack)
        Text("验证手机号后设置新密码", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 20.dp))
        // Non-digits are dropped and the rest is cut to 11 characters, so pasting "138-0000-0000"
        // gives "13800000000".
        OutlinedTextField(phone, { phone = it.filter { c -> c.isDigit() }.take(11) }, Modifier.fillMaxWidth(), label = { Text("手机号") }, singleLine = true)
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Capped at 4 digits, matching the submit button's length check.
            OutlinedTextField(code, { code = it.filter { c -> c.isDigit() }.take(4) }, Modifier.weight(1f), label = { Text("验证码") }, singleLine = true)
            // Disabled while countdown is above zero, so another request waits; the label then
            // shows the remaining seconds, such as "30s".
            Button({ viewModel.sendSms(phone, "change_pwd") }, Modifier.padding(start = 10.dp), enabled = phoneValid && countdown == 0 && !loading) { Text(if (countdown > 0) "${countdown}s" else "获取验证码") }
        }
        // Shown only when the SMS reply carries a non-null debugCode.
        smsMessage?.debugCode?.let { Text("调试验证码：$it", Modifier.padding(top = 8.dp)) }
        OutlinedTextField(newPassword, { newPassword = it }, Modifier.fillMaxWidth().padding(top = 12.dp), label = { Text("新密码") }, visualTransformation = PasswordVisualTransformation(), singleLine = true)
        OutlinedTextField(confirmPassword, { confirmPassword = it }, Modifier.fillMaxWidth().padding(top = 12.dp), label = { Text("确认新密码") }, visualTransformation = PasswordVisualTransformation(), singleLine = true)
        ErrorView(error)
        Button(
            onClick = { viewModel.resetPassword(phone, code, newPassword) },
            modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
            enabled = phoneValid && code.length == 4 && newPassword.length >= 6 && newPassword == confirmPassword && !loading,
            shape = RoundedCornerShape(24.dp)
        ) { Text(if (loading) "提交中..." else "确认修改") }
    }
}
