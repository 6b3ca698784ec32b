/*
 * Shows a merchant application form and the user's earlier applications. Server-side state comes
 * from MerchantApplyViewModel flows, while the typed form values stay in local Compose state until
 * submit passes them to the view model. Loading starts once on first composition. Category and
 * shop type are picked through a private dialog picker that reports the chosen id back to the
 * form.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torlarix.android.data.MerchantOption

@Composable
fun MerchantApplyScreen(
    viewModel: MerchantApplyViewModel,
    onBack: () -> Unit
) {
    val options by viewModel.options.collectAsState()
    val records by viewModel.records.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val submitted by viewModel.submitted.collectAsState()

    // The form fields are remembered only in this composition, so the view model sees none of them
    // until submit. They reset if the screen leaves composition.
    var merchantName by remember { mutableStateOf("") }
    var shopName by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    // An id of 0 means nothing is chosen yet. The submit button requires a category id above 0,
    // but it never checks the shop type.
    var merchantCategoryId by remember { mutableLongStateOf(0L) }
    var shopTypeId by remember { mutableLongStateOf(0L) }

    // Because the key is Unit, load runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    Column(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
        AppTopBar("商户入驻", onBack)
        Column(Modifier.padding(16.dp)) {
            Text("提交商户入驻申请", fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 12.dp))
            if (!options.enabled) Text("平台暂未开启商户入驻")
            OutlinedTextField(merchantName, { merchantName = it.take(30) }, label = { Text("商户名称") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(shopName, { shopName = it.take(30) }, label = { Text("店铺名称") }, modifier = Modifier.fillMaxWidth().padding(top = 10.dp))
            // Non-digits are dropped before the cap of 11 is applied, so pasting "138-0000-0000"
            // becomes "13800000000", which passes the length check.
            OutlinedTextField(phone, { phone = it.filter(Char::isDigit).take(11) }, label = { Text("联系电话") }, modifier = Modifier.fillMaxWidth().padding(top = 10.dp))
            OptionPicker("商户分类", options.categories, merchantCategoryId) { merchantCategoryId = it }
            OptionPicker("店铺类型", options.types, shopTypeId) { shopTypeId = it }
            ErrorView(error)
            // If no shop type is chosen, shopTypeId is still 0 when it is passed to submit.
            Button(
                onClick = { viewModel.submit(merchantName, shopName, phone, merchantCategoryId, shopTypeId) },
                enabled = options.enabled && !loading && merchantName.isNotBlank() && shopName.isNotBlank() && phone.length == 11 && merchantCategoryId > 0,
                modifier = Modifier.fillMaxWidth().padding(top = 18.dp)
            ) { Text(if (loading) "提交中..." else "提交申请") }
            if (submitted) Text("申请已提交，请等待平台审核", modifier = Modifier.padding(top = 12.dp))

            if (records.isNotEmpty()) {
                Text("申请记录", modifier = Modifier.padding(top = 28.dp, bottom = 8.dp), fontWeight = FontWeight.Bold)
                records.forEach { item ->
                    val status = when (item.status) {
                        1 -> "审核通过"
                        2 -> "未通过" + (item.failMsg?.let { "：$it" } ?: "")
                        else -> "待审核"
                    }
                    Text("${item.merchantName} · $status", modifier = Modifier.padding(vertical = 6.dp))
                }
            }
        }
    }
}

@Composable
private fun OptionPicker(label: String, options: List<MerchantOption>, selected: Long, onSelect: (Long) -> Unit) {
    var show by remember { mutableStateOf(false) }
    OutlinedButton(onClick = { show = true }, modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
        // The button shows the name of the option whose id equals selected. If selected is 0 or
        // not in the list, it shows a prompt built from the label.
        Text(options.firstOrNull { it.id == selected }?.name ?: "请选择$label")
    }
    if (show) {
        // Picking an option reports its id and also closes the dialog. Dismissing or tapping the
        // empty confirm button only closes it and leaves the selection unchanged.
        AlertDialog(
            onDismissRequest = { show = false },
            title = { Text(label) },
            text = { Column { options.forEach { o -> TextButton({ onSelect(o.id); show = false }, Modifier.fillMaxWidth()) { Text(o.name) } } } },
            confirmButton = { TextButton({ show = false }) { } }
        )
    }
}
