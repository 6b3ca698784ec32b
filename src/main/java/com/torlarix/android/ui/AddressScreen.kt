package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torlarix.android.data.Address

/** 收货地址管理：地址列表，可新增或进入编辑。 */
@Composable
fun AddressScreen(
    vm: AddressViewModel,
    onBack: () -> Unit,
    onEdit: (Long) -> Unit,
    onAdd: () -> Unit,
) {
    val list by vm.addresses.collectAsState()
    val err by vm.error.collectAsState()

    // Keyed on Unit, so the list loads once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }

    Scaffold(
        topBar = { AppTopBar("地址管理", onBack) },
        floatingActionButton = { Button(onClick = onAdd) { Text("+ 新增") } },
    ) { inner ->
        LazyColumn(modifier = Modifier.padding(inner)) {
            item { ErrorBanner(err) }
            // The hint shows only for an empty list, below the error banner, which always takes a
            // row.
            if (list.isEmpty()) item { EmptyHint("暂无地址，点下方新增") }
            items(list) { a: Address -> AddressItem(a, vm, onEdit) }
        }
    }
}

/** 新增/编辑地址。addressId==0 视为新增；>0 先 edit 拉取。 */
@Composable
fun AddressEditScreen(addressId: Long, vm: AddressViewModel, onBack: () -> Unit) {
    val existing by vm.editing.collectAsState()
    val saved by vm.saved.collectAsState()
    val err by vm.error.collectAsState()

    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var province by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var district by remember { mutableStateOf("") }
    var detail by remember { mutableStateOf("") }
    var isDefault by remember { mutableStateOf(false) }

    // An id of 0 means a new address, so nothing is fetched and the fields start blank.
    LaunchedEffect(addressId) { if (addressId > 0) vm.edit(addressId) }
    // Keyed on the loaded address, so the fields are filled once per load and later recompositions
    // keep the user's typing.
    LaunchedEffect(existing) {
        existing?.let {
            name = it.realName; phone = it.phone; province = it.province
            city = it.city; district = it.district; detail = it.detail
            // The default flag arrives as an int, and only 1 counts as default.
            isDefault = it.default == 1
        }
    }
    // Reset the saved flag before leaving, so a later visit using the same view model does not see
    // it still set and pop straight back.
    LaunchedEffect(saved) { if (saved) { vm.consumeSaved(); onBack() } }

    LazyColumn(
        modifier = Modifier.padding(16.dp),
    ) {
        item { EditHeader(addressId, onBack) }
        item { ErrorBanner(err) }
        item { AddressField(name, { name = it }, "收货人") }
        item { AddressField(phone, { phone = it }, "手机号") }
        item { AddressField(province, { province = it }, "省份") }
        item { AddressField(city, { city = it }, "城市") }
        item { AddressField(district, { district = it }, "区县") }
        item { AddressField(detail, { detail = it }, "详细地址") }
        item { DefaultSwitch(isDefault) { isDefault = it } }
        item { SaveButton(vm, addressId, name, phone, province, city, district, detail, isDefault) }
    }
}

@Composable
private fun AddressField(value: String, onValue: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value, onValueChange = onValue, label = { Text(label) },
        singleLine = true, modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
    )
}
