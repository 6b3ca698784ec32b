package com.torlarix.android.ui

import com.torlarix.android.data.TencentPlace

/**
 * The passed city always replaces whatever city the picked place carried.
 */
private class PlacePickSelect(
    private val onSelect: (TencentPlace) -> Unit,
    private val place: TencentPlace,
    private val city: String,
) : () -> Unit {
    // Hands on the picked place with the current city filled in.
    override fun invoke() = onSelect(place.copy(city = city))
}
