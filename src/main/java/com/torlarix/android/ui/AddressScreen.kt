/*
 * Shows the saved delivery addresses from AddressViewModel and a form for adding or editing one.
 * The list screen collects the view model's addresses and error flows, asks it to load on entry,
 * and each card calls setDefault, delete or the onEdit callback. The edit screen keeps one
 * remembered state per field, requests the address when the id is positive, and copies it into the
 * fields once the view model's editing value matches that id. It navigates back when saved turns
 * true, and its rows receive the same state holders, so typing and saving share one set of values.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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

    // Keyed on Unit, so load runs once when the screen enters composition, not on every
    // recomposition; it runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { vm.load() }

    Scaffold(
        topBar = { AppTopBar("地址管理", onBack) },
        floatingActionButton = { Button(onClick = onAdd) { Text("+ 新增") } },
    ) { inner ->
        LazyColumn(modifier = Modifier.padding(inner)) {
            // The error row is always first, above both the empty hint and the address cards.
            item { ErrorView(err) }
            // With an empty list, only the hint row is added; items(list) on the next line then
            // adds no rows.
            if (list.isEmpty()) item { EmptyView("暂无地址，点下方新增") }
            items(list) { a: Address -> AddressItem(a, vm, onEdit) }
        }
    }
}

/** 新增/编辑地址。addressId==0 视为新增；>0 先 edit 拉取。 */
@Composable
fun AddressEditScreen(addressId: Long, vm: AddressViewModel, onBack: () -> Unit) {
    val existing by vm.editing.collectAsState()
    val saved by vm.saved.collectAsState()
    // Kept as a State object rather than read with by, so it is passed to the rows unread and each
    // row reads the current value itself.
    val err = vm.error.collectAsState()

    // Each field keeps both the MutableState holder and a delegate: the holders go to the rows,
    // which write back into them, and the delegates let the effects below assign plain values.
    val nameState = remember { mutableStateOf("") }; var name by nameState
    val phoneState = remember { mutableStateOf("") }; var phone by phoneState
    val provinceState = remember { mutableStateOf("") }; var province by provinceState
    val cityState = remember { mutableStateOf("") }; var city by cityState
    val districtState = remember { mutableStateOf("") }; var district by districtState
    val detailState = remember { mutableStateOf("") }; var detail by detailState
    val isDefaultState = remember { mutableStateOf(false) }; var isDefault by isDefaultState

    // An id of 0, or any id that is not positive, skips the fetch, so a new address starts from
    // the blank defaults above.
    LaunchedEffect(addressId) { if (addressId > 0) vm.edit(addressId) }
    // Keyed on the loaded address, so the fields are filled once per load and later recompositions
    // keep the user's typing. Only this form's address fills them, not one left from an earlier edit.
    LaunchedEffect(existing) {
        existing?.takeIf { it.id == addressId }?.let {
            name = it.realName; phone = it.phone; province = it.province
            city = it.city; district = it.district; detail = it.detail
            isDefault = it.default == 1
        }
    }
    // Acts only when saved is true, calling consumeSaved before onBack.
    LaunchedEffect(saved) { if (saved) { vm.consumeSaved(); onBack() } }

    // The rows (addressEditLazyList) read and write the states above.
    LazyColumn(
        modifier = Modifier.padding(16.dp),
        content = AddressEditListContent(addressId, onBack, err, nameState, phoneState, provinceState, cityState, districtState, detailState, isDefaultState, vm),
    )
}

@Composable
internal fun AddressField(value: String, onValue: (String) -> Unit, label: String) {
    // singleLine keeps each field to one line, and fillMaxWidth gives every field in the form the
    // same width.
    OutlinedTextField(
        value = value, onValueChange = onValue, label = { Text(label) },
        singleLine = true, modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
    )
}

// One address: name and phone, a default badge, the full text, and its actions.
@Composable
private fun AddressItem(address: Address, vm: AddressViewModel, onEdit: (Long) -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${address.realName}  ${address.phone}", Modifier.weight(1f), fontWeight = FontWeight.Medium)
                // A default value of 1 marks the default address; the edit form uses the same test
                // to set its switch.
                if (address.default == 1) Text("默认", color = Color(0xFFE93323), fontSize = 12.sp)
            }
            Text(address.fullText, Modifier.padding(top = 4.dp), color = Color.Gray, fontSize = 13.sp)
            Row {
                // The set-default action is hidden for the address that is already the default.
                if (address.default != 1) TextButton({ vm.setDefault(address.id) }) { Text("设为默认") }
                TextButton({ onEdit(address.id) }) { Text("编辑") }
                TextButton({ vm.delete(address.id) }) { Text("删除") }
            }
        }
    }
}

@Composable
private fun DefaultSwitch(checked: Boolean, onChange: (Boolean) -> Unit) {
    // weight(1f) lets the label take the free width, which pushes the switch to the row's end.
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("设为默认地址", Modifier.weight(1f))
        Switch(checked, onChange)
    }
}

// The edit form's rows: the AddressEdit*Item pieces, the detail field and the default switch.
internal fun addressEditLazyList(addressId: Long, onBack: () -> Unit, error: State<String?>, name: MutableState<String>, phone: MutableState<String>, province: MutableState<String>, city: MutableState<String>, district: MutableState<String>, detail: MutableState<String>, isDefault: MutableState<Boolean>, viewModel: AddressViewModel, scope: LazyListScope) = with(scope) {
    item { AddressEditTopBarItem(addressId, onBack)(this) }
    item { AddressEditErrorItem(error)(this) }
    item { AddressEditNameFieldItem(name)(this) }
    item { AddressEditPhoneFieldItem(phone)(this) }
    item { AddressEditProvinceFieldItem(province)(this) }
    item { AddressEditCityFieldItem(city)(this) }
    item { AddressEditDistrictFieldItem(district)(this) }
    // The detail field and the default switch are built inline here, and they write straight into
    // the holders shared with the save button.
    item { AddressField(detail.value, { detail.value = it }, "详细地址") }
    item { DefaultSwitch(isDefault.value) { isDefault.value = it } }
    item { AddressEditSaveButtonItem(viewModel, addressId, name, phone, province, city, district, detail, isDefault)(this) }
}
