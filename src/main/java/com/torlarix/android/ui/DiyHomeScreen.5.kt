package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// Menu grid: lays out the visible menu items in rows, adds the taxi entry and filler spacers,
// and routes item clicks to the settled-store or the general handler.
@Composable
private fun Menus(
    config: Map<String, Any?>,
    onClick: () -> Unit,
    showTaxi: Boolean,
    onTaxiClick: () -> Unit,
    onSettledClick: () -> Unit,
) {
    val items = config.list("menuConfig").filter { it.boolean("show", true) && it.string("img").isNotBlank() }
    if (items.isEmpty() && !showTaxi) return
    // Column count is the configured number plus 3, clamped to 3..5, so 0 gives 3, 1 gives 4, and
    // 2 or more gives 5.
    val baseColumns = (config.number("number").toInt() + 3).coerceIn(3, 5)
    // Taxi adds one column but never exceeds 5, so a 5-column grid stays at 5 and the taxi may
    // need its own row.
    val columns = if (showTaxi) (baseColumns + 1).coerceAtMost(5) else baseColumns
    val rows = items.chunked(columns)
    Column(Modifier.fillMaxWidth().background(config.color("bottomBgColor", Color.White)).padding(10.dp)) {
        rows.forEachIndexed { rowIndex, row ->
            Row(Modifier.fillMaxWidth()) {
                row.forEach { item ->
                    Column(Modifier.weight(1f).clickable {
                        val path = link(item)
                        // Settled-store links are matched by substring and go to a separate
                        // handler.
                        if (path.contains("/pages/store/settled/index")) onSettledClick() else onClick()
                    }.padding(vertical = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        AsyncImage(item.string("img"), item.firstText("info"), Modifier.size(46.dp).clip(RoundedCornerShape(config.number("filletImg").toFloat().dp)), contentScale = ContentScale.Crop)
                        Text(item.firstText("info"), Modifier.padding(top = 5.dp), color = config.color("textColor", Color(0xFF333333)), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                    }
                }
                val isLast = rowIndex == rows.lastIndex
                // Taxi takes a free slot in the last row when one exists.
                val showInCurrentRow = showTaxi && isLast && row.size < columns
                if (showInCurrentRow) TaxiMenuItem(Modifier.weight(1f), config.color("textColor", Color(0xFF333333)), onTaxiClick)
                // Spacers fill the empty cells so every cell keeps weight 1 and matches the widths
                // of the full rows above.
                repeat(columns - row.size - if (showInCurrentRow) 1 else 0) { Spacer(Modifier.weight(1f)) }
            }
        }
        // Taxi goes on its own row when there are no items or the last row is already full.
        if (showTaxi && (rows.isEmpty() || rows.last().size == columns)) {
            Row(Modifier.fillMaxWidth()) {
                TaxiMenuItem(Modifier.weight(1f), config.color("textColor", Color(0xFF333333)), onTaxiClick)
                repeat(columns - 1) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
