/*
 * Renders a driver-verification card whose text fields read and write state holders supplied by
 * the caller, so the entered values live wherever the caller keeps them. The observed driver's
 * status picks the hint line. The submit button sends the trimmed field values to the view model's
 * applyDriver.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlarix.android.data.TaxiDriver

/**
 * The class keeps no state of its own; each field's MutableState is read for display and written
 * on every edit, so whoever creates these holders owns the form values and can prefill them.
 */
class TaxiDriverItem(
    private val viewModel: TaxiViewModel,
    private val driver: State<TaxiDriver>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val carModel: MutableState<String>,
    private val plate: MutableState<String>
) {

    /**
     * Because driver.value and the field states are read inside this composable, a change to any
     * of them recomposes the card.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Card {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(9.dp)
            ) {
                Text(
                    "司机认证",
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold
                )
                // Status 0 shows the under-review hint, status 2 shows the rejection line with
                // driver.value.reason appended, and any other status shows the default prompt.
                Text(
                    text = if (driver.value.status == 0) "资料审核中，可修改后重新提交" else if (driver.value.status == 2) "审核未通过：" + driver.value.reason else "提交车辆和司机信息，平台审核通过后才能接单",
                    color = Color.Gray
                )
                OutlinedTextField(
                    name.value,
                    { name.value = it },
                    Modifier.fillMaxWidth(),
                    label = { Text("姓名") }
                )
                // The filter runs before the value is stored, so pasting "138-0013-8000" stores
                // "13800138000"; digits past the eleventh are dropped rather than rejected.
                OutlinedTextField(
                    phone.value,
                    // keep only digits, at most 11 of them
                    { phone.value = it.filter { c -> c.isDigit() }.take(11) },
                    Modifier.fillMaxWidth(),
                    label = { Text("手机号") }
                )
                OutlinedTextField(
                    carModel.value,
                    { carModel.value = it },
                    Modifier.fillMaxWidth(),
                    label = { Text("车型") }
                )
                // Uppercasing on every edit keeps the stored plate in upper case, so typing
                // "ab123" stores "AB123".
                OutlinedTextField(
                    plate.value,
                    { plate.value = it.uppercase() },
                    Modifier.fillMaxWidth(),
                    label = { Text("车牌号") }
                )
                // submitting needs every field filled and an 11-digit phone number
                val canSubmit =
                    !name.value.isBlank() && phone.value.length == 11 && !carModel.value.isBlank() && !plate.value.isBlank()
                // canSubmit only checks isBlank, and the click trims each value before sending, so
                // a name of " Li " is sent as "Li"; trimming the phone changes nothing because it
                // holds only digits.
                Button(
                    onClick = {
                        viewModel.applyDriver(
                            name.value.trim(),
                            phone.value.trim(),
                            carModel.value.trim(),
                            plate.value.trim()
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canSubmit
                ) {
                    Text("提交审核")
                }
            }
        }
    }
}
