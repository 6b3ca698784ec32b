/*
 * Turns a nullable Location result into a call to handleLocation, passing the view model and the
 * location, address, city, place and loading states it holds.
 */
package com.torlarix.android.ui

import android.location.Location
import androidx.compose.runtime.MutableState
import com.torlarix.android.data.TencentPlace

class LocationResultHandler(
    private val model: TaxiViewModel,
    private val locationState: MutableState<LatLng>,
    private val addressState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val placeState: MutableState<TencentPlace?>,
    private val loadingState: MutableState<Boolean>,
) : (Location?) -> Unit {
    /**
     * A null location is passed on unchanged.
     */
    override fun invoke(location: Location?) =
        handleLocation(model, locationState, addressState, cityState, placeState, loadingState, location)
}
