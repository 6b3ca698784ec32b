package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// Grid of clickable pictures, laid out in rows of 1 to 3 columns.
@Composable
fun PictureCube(map: Map<String, Any>, onProduct: (Long) -> Unit, onMerchant: (Long) -> Unit, onCategories: () -> Unit) {
    val style = map.section("picStyle")
    // Entries that are not maps or have a blank image are dropped before chunking, so they never
    // take a grid cell.
    val pictures = style.listValues("picList").mapNotNull { it as? Map<String, Any> }.filter { it.string("image").isNotBlank() }
    // With no usable pictures nothing is emitted, not even the padded column.
    if (pictures.isEmpty()) return
    // styleConfig is zero-based: 0 gives 1 column, 2 gives 3. Clamping keeps columns at least 1,
    // so chunked never gets zero, and caps it at 3.
    val columns = (map.number("styleConfig").toInt() + 1).coerceIn(1, 3)
    Column(
        modifier = Modifier.padding(map.number("prConfig").toFloat().dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        pictures.chunked(columns).forEach { rowItems ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Integer division sets the height per column count: 1 column gives 250dp, 2 give
                // 160dp, 3 give 130dp.
                rowItems.forEach { item ->
                    AsyncImage(
                        model = item.string("image"),
                        contentDescription = null,
                        modifier = Modifier
                            .weight(1f)
                            .height((180 / columns + 70).dp)
                            .padding(map.number("imgConfig").toFloat().dp)
                            .clip(RoundedCornerShape(map.number("filletImg").toFloat().dp))
                            .clickable { openLink(item, onProduct, onMerchant, onCategories) },
                        contentScale = ContentScale.Crop,
                    )
                }
                // Fill the remaining cells of a short last row so pictures keep their width.
                repeat(columns - rowItems.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
fun SectionTitle(map: Map<String, Any>, onClick: () -> Unit) {
    val button = map.number("buttonConfig").toInt()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(map.color("titleColor", Color.White))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fontSize of zero or less falls back to 18sp. Only textStyle 2 is bold.
        Text(
            text = map.text("titleConfig"),
            modifier = Modifier.weight(1f),
            color = map.color("themeColor", Color(0xFF333333)),
            fontSize = map.number("fontSize").sp.let { if (it.value > 0) it else 18.sp },
            fontWeight = if (map.number("textStyle").toInt() == 2) FontWeight.Bold else FontWeight.Normal,
            textAlign = when (map.number("textPosition").toInt()) {
                1 -> TextAlign.Center
                2 -> TextAlign.End
                else -> TextAlign.Start
            },
        )
        // Only buttonConfig 0 shows the right label. The whole row stays clickable either way.
        if (button == 0) {
            Text(
                text = "${map.text("titleConfigRight")} >",
                color = map.color("buttonColor", Color.Gray),
                fontSize = 12.sp,
            )
        }
    }
}
