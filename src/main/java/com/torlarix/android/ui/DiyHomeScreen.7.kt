package com.torlarix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// One card per item: the title comes from the first "info" entry, and a tap opens
// the link taken from the third "info" entry.
@Composable
fun HomeRecommendCards(list: List<Map<String, Any>>, onProduct: (Long) -> Unit, onMerchant: (Long) -> Unit, onCategories: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        list.forEach { item ->
            val title = string(asConfig(listValues(item, "info").firstOrNull()), "value")
            // Each card gets an equal share of the row width, so more items make every card
            // narrower. On tap, the item goes to openLink with "link" set from the third "info"
            // entry. The map plus overwrites any "link" the item already had.
            Card(
                modifier = Modifier.weight(1f).height(112.dp).clickable { openLink(item + ("link" to string(asConfig(listValues(item, "info").getOrNull(2)), "value")), onProduct, onMerchant, onCategories) },
                shape = RoundedCornerShape(10.dp),
            ) {
                Row(Modifier.fillMaxSize().padding(start = 20.dp, top = 10.dp, end = 12.dp, bottom = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The title takes the width the image leaves, and long titles are cut to one
                    // line with an ellipsis.
                    Text(title, modifier = Modifier.weight(1f), color = Color(4281545523L), fontSize = 20.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    // The 112dp card minus 20dp of vertical padding leaves 92dp, so the 82dp image
                    // fits.
                    AsyncImage(model = string(item, "img"), contentDescription = title, modifier = Modifier.size(82.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                }
            }
        }
    }
}
