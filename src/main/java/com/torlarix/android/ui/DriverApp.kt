/*
 * Shows the driver app: it builds two view models from the shared container and watches the
 * session token to choose between the login form and the order page. While the token is null, only
 * the login form is composed. Once the token is non-null, an effect keyed on it calls the taxi
 * model's load, and the page shows the taxi model's errors with a logout button at the bottom.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalTaxi
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torlarix.android.data.AppContainer
import com.torlarix.android.ui.theme.TorlarixTheme

@Composable
fun DriverApp(container: AppContainer) {
    TorlarixTheme {
        // Both models come from the nearest ViewModelStoreOwner, so recomposition reuses the same
        // instances. Each factory runs only when no instance exists yet, and both get the same
        // container.
        val userModel: UserViewModel = viewModel(
            factory = viewModelFactory {
                initializer { UserViewModel(container) }
            }
        )
        val taxiModel: TaxiViewModel = viewModel(
            factory = viewModelFactory {
                initializer { TaxiViewModel(container) }
            }
        )

        // A null token means no one is signed in, and that alone picks which screen is shown.
        val token by container.session.token.collectAsState()
        if (token == null) {
            DriverLogin(userModel)
            // Returning from the theme lambda skips the load effect and the main column while
            // signed out. When the token becomes non-null, recomposition continues past this
            // point.
            return@TorlarixTheme
        }

        // Keyed on token, so this runs again each time the token changes to a new non-null value.
        // It loads the driver's status, and the order hall once the driver is approved.
        LaunchedEffect(token) {
            taxiModel.load()
        }

        Column(Modifier.fillMaxSize()) {
            AppTopBar("挑手司机 · 接单大厅")
            // This shows only the taxi model's error. Login errors come from the user model and
            // appear in the login form.
            ErrorView(taxiModel.error.collectAsState().value)

            // weight(1f) gives the page all the height left after the top bar, the error and the
            // button, which keeps the logout button at the bottom.
            Box(Modifier.weight(1f)) {
                TaxiDriverPage(taxiModel)
            }

            // The screen returns to the login form only through the token flow, not directly from
            // this click.
            TextButton(
                onClick = { userModel.logout() },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(8.dp)
            ) { Text("退出登录") }
        }
    }
}

/**
 * Form field values are local composition state. Loading and error are read from the model, and
 * submitting passes the raw phone and password to login.
 */
@Composable
private fun DriverLogin(model: UserViewModel) {
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    val loading by model.loading.collectAsState()
    val error by model.error.collectAsState()

    Column(
        Modifier
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Icon(
            Icons.Default.LocalTaxi, contentDescription = null,
            modifier = Modifier.padding(top = 58.dp),
            tint = Color(0xFFE9583D)
        )
        Text("挑手司机", fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text("登录司机账号，完成认证后即可上线接单", color = Color.Gray)

        OutlinedTextField(
            value = phone,
            onValueChange = {
                phone = it.filter(Char::isDigit).take(11)
            },
            label = { Text("手机号") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = password,
            onValueChange = {
                password = it.filter { ch -> ch.code in 0x20..0x7E }
            },
            label = { Text("密码") },
            trailingIcon = {
                IconButton(onClick = { passwordVisible = !passwordVisible }) {
                    Icon(
                        imageVector = if (passwordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                        contentDescription = if (passwordVisible) "隐藏密码" else "显示密码"
                    )
                }
            },
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                autoCorrect = false,
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        ErrorView(error)
        Button(
            onClick = { model.login(phone, password) },
            enabled = phone.length == 11 && password.isNotBlank() && !loading,
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (loading) "登录中..." else "登录司机端") }
        Text("使用与商城用户一致的手机号和密码", color = Color.Gray, fontSize = 12.sp)
    }
}
