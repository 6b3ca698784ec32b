/*
 * Renders a phone-number login form with a password mode and an SMS-code mode, an agreement
 * checkbox, and optional WeChat and Alipay buttons. Input and UI flags live in remembered Compose
 * state, while loading, errors, countdown and login options are collected from UserViewModel
 * flows. Every WeChat or account login first checks the agreement flag. When it is unset, the
 * action is stored in pendingAction and a dialog opens; confirming saves acceptance to
 * SharedPreferences and replays that action. Success from the isLoggedIn effect or the Alipay
 * callback goes through finishLogin, whose remembered flag lets onSuccess run at most once while
 * this composition lives.
 */
package com.torlarix.android.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState

@Composable
fun LoginScreen(viewModel: UserViewModel, isLoggedIn: Boolean, onSuccess: () -> Unit, onBack: () -> Unit, onForgot: () -> Unit, onAgreement: (String) -> Unit) {
    // mode matches the tab index: 0 is password login and 1 is SMS-code login. These values use
    // remember rather than rememberSaveable, so they survive recomposition but are reset when the
    // composable leaves and re-enters composition.
    var mode by remember { mutableIntStateOf(0) }; var account by remember { mutableStateOf("") }; var password by remember { mutableStateOf("") }; var passwordVisible by remember { mutableStateOf(false) }; var code by remember { mutableStateOf("") }
    val context = LocalContext.current
    // Remembered so the preferences file is looked up once per composition, not on every
    // recomposition.
    val preferences: SharedPreferences = remember { context.getSharedPreferences("torlarix_preferences", Context.MODE_PRIVATE) }
    // The initial value comes from the stored flag, so an agreement accepted earlier is still
    // checked on later visits.
    var agreed by remember { mutableStateOf(preferences.getBoolean("agreement_accepted", false)) }
    var showAgreementPrompt by remember { mutableStateOf(false) }
    // Login action to resume once the user accepts the agreement ("account" or "wechat").
    var pendingAction by remember { mutableStateOf("") }
    // Kept as a plain MutableState rather than a delegated var because finishLogin must read and
    // write the same holder.
    val finishingLogin = remember { mutableStateOf(false) }
    val loading by viewModel.loading.collectAsState(); val socialLoading by viewModel.socialLoading.collectAsState(); val error by viewModel.error.collectAsState(); val countdown by viewModel.countdown.collectAsState(); val smsMessage by viewModel.smsMessage.collectAsState(); val loginOptions by viewModel.loginOptions.collectAsState()
    val alipayAuthInfo by viewModel.alipayAuthInfo.collectAsState()
    // Requires exactly 11 digits with a leading 1. For example, "13800000000" passes, while
    // "23800000000" or a 10-digit number fails.
    val phoneValid = account.matches(Regex("^1\\d{10}$"))
    // Keyed on Unit, so login options are requested once when the screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadLoginOptions() }
    // Reruns whenever isLoggedIn changes, and fires immediately if it is already true on entry.
    LaunchedEffect(isLoggedIn) { if (isLoggedIn) finishLogin(onSuccess, finishingLogin) }
    // The auth info is consumed before completion is requested. The completion callback shares the
    // finishLogin guard with the isLoggedIn effect, so the two paths cannot both call onSuccess.
    AlipayLoginEffect(
        authInfo = alipayAuthInfo,
        onResult = { result ->
            viewModel.consumeAlipayAuthInfo()
            viewModel.completeAlipayLogin(result) { finishLogin(onSuccess, finishingLogin) }
        },
    )
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        AppTopBar("账号登录", onBack)
        Text("欢迎回来", fontSize = 28.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 20.dp))
        // Switching tabs changes only mode. The password and code values are kept, so switching
        // back restores them.
        TabRow(selectedTabIndex = mode) {
            listOf("密码登录", "验证码登录").forEachIndexed { index, title -> Tab(selected = mode == index, onClick = { mode = index }, text = { Text(title) }) }
        }
        // Keeps only digits, capped at 11. Pasting "138-0000-0000-99" gives "13800000000".
        OutlinedTextField(account, onValueChange = { account = it.filter(Char::isDigit).take(11) }, label = { Text("手机号") }, modifier = Modifier.fillMaxWidth().padding(top = 14.dp), singleLine = true)
        if (mode == 0) {
            // Only printable ASCII (codes 32 to 126) is kept. Chinese characters, tabs and
            // newlines are dropped, but spaces stay.
            OutlinedTextField(password, onValueChange = { password = it.filter { ch -> ch.code in 32..126 } }, label = { Text("密码") }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), keyboardOptions = KeyboardOptions(autoCorrect = false, keyboardType = KeyboardType.Password, imeAction = ImeAction.Done), visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(), singleLine = true, trailingIcon = { IconButton(onClick = { passwordVisible = !passwordVisible }) { Icon(if (passwordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility, contentDescription = if (passwordVisible) "隐藏密码" else "显示密码") } })
            TextButton(onClick = onForgot, modifier = Modifier.align(Alignment.End)) { Text("忘记密码？") }
        } else {
            // The code field is capped at 4 digits. The send button needs a valid phone, a zero
            // countdown and no load in progress, and its label shows the remaining seconds while
            // counting down.
            Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) { OutlinedTextField(code, onValueChange = { code = it.filter(Char::isDigit).take(4) }, label = { Text("验证码") }, modifier = Modifier.weight(1f), singleLine = true); Button(onClick = { viewModel.sendSms(account, "login") }, enabled = phoneValid && countdown == 0 && !loading, modifier = Modifier.padding(start = 10.dp)) { Text(if (countdown > 0) "${countdown}s" else "获取验证码") } }
            smsMessage?.debugCode?.let { Text("调试验证码：$it", Modifier.padding(top = 8.dp)) }
        }
        // Each checkbox toggle is saved with apply, an asynchronous write, so unchecking also
        // stores false. The two links pass an identifier string to onAgreement.
        Row(Modifier.padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) { Checkbox(checked = agreed, onCheckedChange = { agreed = it; preferences.edit().putBoolean("agreement_accepted", it).apply() }); Text("我已阅读并同意", fontSize = 12.sp); Text("《用户协议》", color = Color(0xffe93323), fontSize = 12.sp, modifier = Modifier.clickable { onAgreement("sys_user_agree") }); Text("与", fontSize = 12.sp); Text("《隐私政策》", color = Color(0xffe93323), fontSize = 12.sp, modifier = Modifier.clickable { onAgreement("sys_userr_privacy") }) }
        ErrorView(error)
        // The if-expression is the last operand of the && chain. Password mode needs a non-blank
        // password, and SMS mode needs exactly 4 digits. For example, mode 1 with code "123" gives
        // false.
        val canLogin = phoneValid && !loading && if (mode == 0) password.isNotBlank() else code.length == 4
        // Enabling ignores the agreement, so an unagreed tap opens the prompt instead of doing
        // nothing.
        Button(
            onClick = {
                if (agreed) {
                    if (mode == 0) viewModel.login(account.trim(), password) else viewModel.loginSms(account, code)
                } else {
                    pendingAction = "account"
                    showAgreementPrompt = true
                }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 18.dp),
            enabled = canLogin,
            shape = RoundedCornerShape(24.dp),
        ) { Text(if (loading) "登录中..." else "登录") }
        // The whole third-party section is hidden unless at least one provider is enabled.
        if (loginOptions.wechatLogin || loginOptions.alipayLogin) {
            Text("第三方账号登录", color = Color.Gray, fontSize = 13.sp, modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 28.dp, bottom = 12.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                if (loginOptions.wechatLogin) {
                    SocialLoginButton(
                        text = "微信登录",
                        color = Color(0xff07c160),
                        onClick = {
                            if (agreed) viewModel.loginWechat() else {
                                pendingAction = "wechat"
                                showAgreementPrompt = true
                            }
                        },
                        enabled = !socialLoading,
                        modifier = Modifier.weight(1f),
                        leadingIcon = { WechatLoginIcon() },
                    )
                }
                if (loginOptions.alipayLogin) {
                    // Alipay never raises the prompt; its button stays disabled until the
                    // agreement is checked.
                    SocialLoginButton(
                        text = "支付宝登录",
                        color = Color(0xff1677ff),
                        onClick = { viewModel.startAlipayLogin() },
                        enabled = agreed && !socialLoading,
                        modifier = Modifier.weight(1f),
                        leadingIcon = { AlipayLoginIcon() },
                    )
                }
            }
            // The cancel button shows only while a social login runs, and both social buttons are
            // disabled during that time.
            if (socialLoading) {
                TextButton(onClick = { viewModel.cancelSocialLogin() }, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("取消") }
            }
        }
        TextButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("返回") }
    }
    // Confirming sets and saves agreement, hides the dialog, then replays the stored action. A
    // pendingAction other than "account" or "wechat", including the initial empty string, replays
    // nothing. Dismissing leaves agreed unchanged.
    if (showAgreementPrompt) {
        AlertDialog(
            onDismissRequest = { showAgreementPrompt = false },
            title = { Text("请先同意用户协议") },
            text = { Text("继续登录需要先阅读并同意《用户协议》与《隐私政策》。") },
            confirmButton = {
                TextButton(onClick = {
                    agreed = true
                    preferences.edit().putBoolean("agreement_accepted", true).apply()
                    showAgreementPrompt = false
                    when (pendingAction) {
                        "account" -> login(viewModel, mode, account, password, code)
                        "wechat" -> viewModel.loginWechat()
                    }
                }) { Text("同意并继续") }
            },
            dismissButton = {
                TextButton(onClick = { showAgreementPrompt = false }) { Text("取消") }
            },
        )
    }
}

/**
 * Any mode other than 0 is treated as SMS login.
 */
private fun login(
    model: UserViewModel,
    mode: Int,
    account: String,
    password: String,
    code: String,
) {
    if (mode == 0) {
        model.login(account.trim(), password)
    } else {
        model.loginSms(account, code)
    }
}

/**
 * The login button's action over the screen's states: logs in once the agreement is accepted, else
 * remembers the account login and raises the agreement prompt.
 */
internal fun onLoginAction(
    agreed: MutableState<Boolean>,
    model: UserViewModel,
    mode: MutableIntState,
    account: MutableState<String>,
    password: MutableState<String>,
    code: MutableState<String>,
    pendingAction: MutableState<String>,
    showAgreementPrompt: MutableState<Boolean>,
) {
    // The state values are read at call time, so the login uses whatever the holders contain when
    // the button fires.
    if (agreed.value) {
        login(model, mode.intValue, account.value, password.value, code.value)
    } else {
        pendingAction.value = "account"
        showAgreementPrompt.value = true
    }
}

/**
 * The flag is set before onSuccess runs, so any later or re-entrant call returns without effect.
 * Nothing here resets it.
 */
private fun finishLogin(onSuccess: () -> Unit, finishing: MutableState<Boolean>) {
    if (!finishing.value) {
        finishing.value = true
        onSuccess()
    }
}

@Composable
private fun SocialLoginButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier,
    leadingIcon: @Composable () -> Unit,
) {
    // Fixed 56dp height. The border uses 30% of the brand color when enabled and 12% when
    // disabled, the fill is a 6% tint, and the disabled state switches to fixed greys.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(56.dp),
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, color.copy(alpha = if (enabled) 0.30f else 0.12f)),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = color.copy(alpha = 0.06f),
            contentColor = color,
            disabledContainerColor = Color(0xfff5f5f5),
            disabledContentColor = Color(0xffaaaaaa),
        ),
    ) {
        leadingIcon()
        // maxLines = 1 keeps the label on one line inside the weighted share of the row.
        Text(text, Modifier.padding(start = 8.dp), fontWeight = FontWeight.Medium, maxLines = 1)
    }
}

@Composable
private fun WechatLoginIcon() {
    // A 34dp brand-colored circle with a white 20dp glyph. contentDescription is null because the
    // button text already names the action.
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(CircleShape)
            .background(Color(0xff07c160)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Default.Forum,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
    }
}

@Composable
private fun AlipayLoginIcon() {
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(CircleShape)
            .background(Color(0xff1677ff)),
        contentAlignment = Alignment.Center,
    ) {
        // Uses a single bold character instead of a vector icon, on the same 34dp circle layout as
        // the WeChat badge.
        Text("支", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
