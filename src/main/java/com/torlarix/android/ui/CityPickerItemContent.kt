/*
 * Draws one city row of a lazy list: the city at the given index is shown by name in 16sp text
 * across the full width, and tapping the row passes that city to onSelect.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlarix.android.data.TencentCity

class CityPickerItemContent(
    private val items: List<TencentCity>,
    private val onSelect: (TencentCity) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val city = items[index]
        // clickable comes before padding, so the 14dp vertical padding is part of the tappable
        // area.
        Text(
            text = city.name,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelect(city) }
                .padding(horizontal = 0.dp, vertical = 14.dp),
            fontSize = 16.sp,
        )
    }
}
