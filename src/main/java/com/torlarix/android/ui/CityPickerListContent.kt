/*
 * Packs the city picker's state holders, view model and callbacks into one LazyListScope builder.
 * When called, it forwards all of them, with the scope last, to buildCityPickerList. It keeps the
 * State and MutableState objects rather than their values, so the builder reads whatever they hold
 * at the moment the list content is built.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torlarix.android.data.TencentCity
import com.torlarix.android.data.TencentPlace

class CityPickerListContent(
    private val showCityPicker: MutableState<Boolean>,
    private val cityQuery: MutableState<String>,
    private val cities: State<List<TencentCity>>,
    private val letterOffsets: MutableState<Map<String, Int>>,
    private val listState: MutableState<LazyListState>,
    private val model: TaxiViewModel,
    private val selectedCity: MutableState<String>,
    private val onDismiss: () -> Unit,
    private val selectedPlace: MutableState<TencentPlace?>,
    private val placeResults: MutableState<List<TencentPlace>>,
    private val placeQuery: MutableState<String>,
    private val showPlacePicker: MutableState<Boolean>,
    private val isLoading: State<Boolean>,
    private val isSearching: State<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * Runs whenever the lazy list builds its content from this lambda.
     */
    override fun invoke(scope: LazyListScope) {
        // Arguments go in buildCityPickerList's parameter order with the scope last, so any change to
        // that signature must be mirrored here.
        buildCityPickerList(showCityPicker, cityQuery, cities, letterOffsets, listState, model, selectedCity, onDismiss, selectedPlace, placeResults, placeQuery, showPlacePicker, isLoading, isSearching, scope)
    }
}
