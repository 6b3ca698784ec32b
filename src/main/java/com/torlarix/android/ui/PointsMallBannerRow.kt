/*
 * Draws the banner groups as a horizontally scrolling row of rounded, cropped images. The groups
 * come from the State given at construction. Content reads that State each time the row's content
 * runs, so a new banner list rebuilds the row.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torlarix.android.data.GroupData

internal class PointsMallBannerRow(
    private val banners: State<List<GroupData>>
) {
    @Composable
    public fun Content() {
        LazyRow(
            modifier = Modifier.padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Take one snapshot of the list so the item count and the indexing inside the item
            // lambda always refer to the same list.
            val list = banners.value
            // A null key leaves items keyed by position. The shared null content-type function
            // gives every banner the same content type.
            items(list.size, null, PointsMallListNullContentType) { index ->
                val item = list[index]
                // Every banner gets a fixed 330 by 150 dp box, with pic as the image source and
                // name as its description.
                AsyncImage(
                    model = item.pic,
                    contentDescription = item.name,
                    modifier = Modifier
                        .width(330.dp)
                        .height(150.dp)
                        .clip(RoundedCornerShape(14.dp)),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}
