/*
 * Builds the address form's save button from seven field states and the view model. Each
 * recomposition works out again from the current field values whether saving is allowed. A click
 * packs the trimmed values into an AddressRequest and hands it to viewModel.save.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torlarix.android.data.AddressRequest

internal class AddressEditSaveButtonItem(
    private val viewModel: AddressViewModel,
    private val addressId: Long,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val province: MutableState<String>,
    private val city: MutableState<String>,
    private val district: MutableState<String>,
    private val detail: MutableState<String>,
    private val isDefault: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // All fields must be filled and the phone must be 11 digits starting with 1
        val enabled = name.value.isNotBlank() && Regex("^1\\d{10}$").matches(phone.value) && province.value.isNotBlank() && city.value.isNotBlank() && district.value.isNotBlank() && detail.value.isNotBlank()
        // The lambda is keyed only on viewModel and addressId, yet it still sends the latest
        // input, because it reads each state's value at click time rather than when it was
        // remembered.
        Button(onClick = remember(viewModel, addressId) { {
            viewModel.save(AddressRequest(
                id = if (addressId > 0L) addressId else null,
                realName = name.value.trim(),
                phone = phone.value.trim(),
                province = province.value.trim(),
                city = city.value.trim(),
                district = district.value.trim(),
                detail = detail.value.trim(),
                default = if (isDefault.value) 1 else 0))
        } }, modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), enabled = enabled) { Text("保存地址") }
    }
}
