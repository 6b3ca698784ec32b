/*
 * Renders the passenger booking form from state holders owned by the caller, writing the user's
 * choices back into them. The city button and both place rows set pickingOriginState to mark which
 * end is being chosen, and may raise showCityPickerState for the caller to act on. Vehicle chips
 * write a key into vehicleState, while the quote line and submit button read loadingState and
 * quoteState. Submitting passes origin, destination and vehicle key to viewModel.create.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlarix.android.ui.theme.BrandRed
import com.torlarix.android.data.TaxiQuote
import com.torlarix.android.data.TencentPlace

// Body of the passenger booking card: city, pickup/destination, vehicle class, quote and submit.
@Composable
internal fun ColumnScope.TaxiPassengerFormContent(
    cityState: MutableState<String>,
    viewModel: TaxiViewModel,
    vehicleState: MutableState<String>,
    requestLocation: () -> Unit,
    pickingOriginState: MutableState<Boolean?>,
    showCityPickerState: MutableState<Boolean>,
    locatingState: MutableState<Boolean>,
    locationFailedState: MutableState<Boolean>,
    locationAttemptedState: MutableState<Boolean>,
    originState: MutableState<TencentPlace?>,
    destinationState: MutableState<TencentPlace?>,
    loadingState: State<Boolean>,
    quoteState: State<TaxiQuote?>
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The city button also sets pickingOriginState to true, so the origin is marked as the
            // target whenever the city picker opens from here.
            OutlinedButton(onClick = { pickingOriginState.value = true; showCityPickerState.value = true }, modifier = Modifier.weight(1f)) { CityButtonLabel(cityState.value) }
            IconButton(onClick = { requestLocation() }) { LocateIcon() }
        }
        val selectedOrigin = originState.value
        // Hint priority: locating wins, then failure, which is either the explicit flag or a
        // finished attempt that left no origin, then the plain prompt. For example, locating
        // false, attempted true and origin null gives the failure hint.
        val originHint = if (locatingState.value) "正在获取当前位置..." else if (locationFailedState.value || (locationAttemptedState.value && selectedOrigin == null)) "定位失败，请输入上车地点" else "请输入上车地点"
        // The city picker opens only when the city is blank. When a city is set, the tap just
        // marks the origin as the target.
        PlaceSelector("上车地点", originHint, selectedOrigin, Modifier.clickable { pickingOriginState.value = true; if (cityState.value.isBlank()) showCityPickerState.value = true })
        // Same as the pickup row, but false marks the destination as the target.
        PlaceSelector("目的地", "你想去哪儿", destinationState.value, Modifier.clickable { pickingOriginState.value = false; if (cityState.value.isBlank()) showCityPickerState.value = true })

        Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
            // Keys are what gets stored and sent on submit, and labels are only displayed. Only
            // one chip shows as selected because each compares vehicleState with its own key.
            listOf("standard" to "快车", "comfort" to "舒适", "premium" to "豪华").forEach { (key, label) ->
                FilterChip(selected = vehicleState.value == key, onClick = { vehicleState.value = key }, label = { ChipLabel(label) })
            }
        }
        // Progress text needs both places, loading true and no quote. Once a quote arrives, the
        // line below takes over.
        if (originState.value != null && destinationState.value != null && loadingState.value && quoteState.value == null) Text("正在计算驾车路线和里程...", color = Color.Gray)
        quoteState.value?.let { Text("全程 ${it.distanceKm} 公里 · 预估 ${money(it.estimatedPrice)}", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = BrandRed) }
        // The !! calls run only when the button is enabled, which requires both places to be
        // non-null. It also requires a quote and loading false, so submitting is blocked while a
        // quote is being computed.
        Button(onClick = { viewModel.create(originState.value!!, destinationState.value!!, vehicleState.value) }, modifier = Modifier.fillMaxWidth(), enabled = originState.value != null && destinationState.value != null && quoteState.value != null && loadingState.value == false) { SubmitButtonLabel(quoteState.value) }
    }
}

@Composable
private fun CityButtonLabel(city: String) {
    // Blank includes whitespace-only names, which also show the placeholder.
    Text(city.ifBlank { "选择城市" })
}

@Composable
private fun LocateIcon() {
    Icon(Icons.Default.LocationOn, contentDescription = "重新定位")
}

@Composable
private fun ChipLabel(label: String) {
    Text(label)
}

@Composable
private fun SubmitButtonLabel(quote: TaxiQuote?) {
    // Once a quote exists, the label changes to a confirm wording that includes the estimated
    // price.
    Text(if (quote == null) "立即叫车" else "确认叫车 · ${money(quote.estimatedPrice)}")
}
