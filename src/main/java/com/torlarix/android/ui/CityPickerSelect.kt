/*
 * Binds one city to onSelect so it can be called with no arguments.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.TencentCity

private class CityPickerSelect(
    private val onSelect: (TencentCity) -> Unit,
    private val city: TencentCity,
) : () -> Unit {
    override fun invoke() = onSelect(city)
}
