/*
 * Shows the agreement loaded for a key, with its title in the top bar and its body as scrolling
 * plain text.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AgreementScreen(key: String, viewModel: UserViewModel, onBack: () -> Unit) {
    val agreement by viewModel.agreement.collectAsState()
    val error by viewModel.error.collectAsState()
    // Runs the load only when key changes, not on every recomposition.
    LaunchedEffect(key) { viewModel.loadAgreement(key) }
    Column {
        // Uses a fixed title while the agreement is still null.
        AppTopBar(agreement?.title ?: "协议内容", onBack)
        ErrorView(error)
        // Null or blank content shows the placeholder text, and HTML is turned into plain text
        // before display.
        Text(plainHtml(agreement?.content.orEmpty().ifBlank { "暂无协议内容" }), Modifier.verticalScroll(rememberScrollState()).padding(20.dp), lineHeight = 24.sp)
    }
}
