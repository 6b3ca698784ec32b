/*
 * Packages every input of the address edit screen into one object that can serve as a
 * LazyListScope content lambda. Invoking it forwards all fields and the scope, unchanged and in
 * order, to addressEditLazyList.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class AddressEditListContent(
    val addressId: Long,
    val onBack: () -> Unit,
    val error: State<String?>,
    val name: MutableState<String>,
    val phone: MutableState<String>,
    val province: MutableState<String>,
    val city: MutableState<String>,
    val district: MutableState<String>,
    val detail: MutableState<String>,
    val isDefault: MutableState<Boolean>,
    val viewModel: AddressViewModel
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        addressEditLazyList(addressId, onBack, error, name, phone, province, city, district, detail, isDefault, viewModel, scope)
    }
}
