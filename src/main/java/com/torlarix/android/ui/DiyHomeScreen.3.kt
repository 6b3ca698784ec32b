package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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

@Composable
fun HeaderSearch(map: Map<String, Any?>, onSearchClick: () -> Unit) {
    // A blank or missing title config falls back to the fixed store name.
    val title = map.text("titleConfig").ifBlank { "示例商店" }
    // The first hot word is used as the search hint, falling back to the configured tip.
    val hint = map.section("hotWords").listValues("list").firstOrNull().asConfig().string("val").ifBlank {
        map.text("tipConfig").ifBlank { "搜索商品" }
    }
    val logo = map.section("logoConfig").string("url")
    Row(Modifier.fillMaxWidth().background(Color.Transparent).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // A non-blank logo replaces the title text; the title then only serves as the image's
        // content description.
        if (logo.isNotBlank()) {
            AsyncImage(model = logo, contentDescription = title, modifier = Modifier.width(64.dp).height(28.dp), contentScale = ContentScale.Fit)
            Spacer(Modifier.width(10.dp))
        } else {
            Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) lets the search box take whatever width the logo or title leaves.
        Row(Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).background(Color(0x66FFFFFF)).clickable(onClick = onSearchClick).padding(horizontal = 12.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Search, contentDescription = null, tint = Color.White)
            Text(hint, color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
fun HomeTabs(map: Map<String, Any?>, onAllClick: () -> Unit, onTabClick: () -> Unit) {
    // Entries that are not maps are dropped, so tab indexes and the fallback numbering count only
    // map entries. For example, the third map entry gets "标签3" even if a non-map entry precedes
    // it.
    val tabs = map.section("tabListConfig").listValues("list").filterIsInstance<Map<*, *>>()
    LazyRow(Modifier.fillMaxWidth().background(Color.Transparent).padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(0.dp)) {
        item {
            TextButton(
                onClick = {},
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                modifier = Modifier.height(PCS_HOME_TAB_CONTAINER_HEIGHT)
            ) {
                Icon(Icons.AutoMirrored.Filled.List, contentDescription = "标签切换", tint = Color(0xFF111111))
            }
        }
        // This chip is always shown, even when the configured tab list is empty or missing.
        item { HomeTabsFirstItem(onAllClick) }
        items(tabs.size) { index ->
            HomeTabItem(tabs, index, onTabClick, onAllClick)
        }
    }
}

@Composable
private fun HomeTabsFirstItem(onAllClick: () -> Unit) {
    Box(
        modifier = Modifier
            .height(PCS_HOME_TAB_CHIP_HEIGHT)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFFDCFF39))
            .clickable(onClick = onAllClick)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text("示例商店", color = Color(0xFF101010), fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 1)
    }
}

@Composable
private fun HomeTabItem(tabs: List<Map<*, *>>, index: Int, onTabClick: () -> Unit, onAllClick: () -> Unit) {
    val item = tabs[index].asConfig()
    Box(
        modifier = Modifier
            .height(PCS_HOME_TAB_CHIP_HEIGHT)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFFF7F7F7))
            .clickable {
                // The key is built from catId plus the same title fallback as the label. A tab
                // whose key equals the fixed all-goods key acts like the leading chip; every other
                // tab calls onTabClick, which receives no tab data.
                val key = PcsMiniCatKeyCodec.encode(item.string("catId"), item.string("title").ifBlank { "标签${index + 1}" })
                if (key == "pcs-all_再制造商品") onAllClick() else onTabClick()
            }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Uses the same fallback as the click key, so the shown label and the compared key come
        // from the same title.
        Text(item.string("title").ifBlank { "标签${index + 1}" }, color = Color(0xFF101010), fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
