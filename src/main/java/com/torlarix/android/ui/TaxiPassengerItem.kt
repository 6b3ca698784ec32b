package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.torlarix.android.data.TaxiQuote
import com.torlarix.android.data.TencentPlace

@Composable
internal fun LazyItemScope.TaxiPassengerItem(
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
    Card(shape = RoundedCornerShape(16.dp)) {
        // Arguments are passed by position, so their order must match TaxiPassengerFormContent's
        // parameters. Several share the type MutableState<Boolean>, so a swap would still compile.
        // The caller owns every state; this item only wraps them in a card.
        TaxiPassengerFormContent(
            cityState,
            viewModel,
            vehicleState,
            requestLocation,
            pickingOriginState,
            showCityPickerState,
            locatingState,
            locationFailedState,
            locationAttemptedState,
            originState,
            destinationState,
            loadingState,
            quoteState
        )
    }
}
