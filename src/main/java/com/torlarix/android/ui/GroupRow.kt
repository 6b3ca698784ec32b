/*
 * Renders one horizontal row of tappable entries, each an asynchronously loaded image above a
 * one-line caption. Tapping an entry passes its url to the caller's onMenu callback, or an empty
 * string when url is null, so the caller decides what happens.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.GroupData

/**
 * Each item column has weight 1, so every column gets an equal share of the padded width. Items
 * appear in list order.
 */
@Composable
fun GroupRow(group: List<GroupData>, onMenu: (String) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // clip comes before clickable so the press indication follows the 12dp rounded corners.
        // padding comes after clickable, so the vertical padding is part of the touch area.
        group.forEach { item ->
            Column(
                modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp))
                    .clickable { onMenu(item.url ?: "") }.padding(vertical = 12.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A null contentDescription means the image is not announced on its own; only the
                // caption text is.
                AsyncImage(model = item.pic, contentDescription = null,
                    modifier = Modifier.size(34.dp), contentScale = ContentScale.Fit)
                Spacer(Modifier.height(7.dp))
                // The caption uses title, then name, then an empty string. Long captions are cut
                // to one line with an ellipsis.
                Text(item.title ?: item.name ?: "", fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // Fill the remaining slots so the row always spans four equal columns
        repeat(4 - group.size) { Spacer(Modifier.weight(1f)) }
    }
}
