package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalTaxi
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The color only tints the label; the icon and its circle keep fixed colors.
 */
@Composable
private fun TaxiMenuItem(modifier: Modifier, color: Color, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(Color(0xFFFFF0E5)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.LocalTaxi,
                contentDescription = "打车出行",
                tint = Color(0xFFE96B22),
                modifier = Modifier.size(27.dp),
            )
        }
        Text(
            text = "打车出行",
            color = color,
            fontSize = 12.sp,
            maxLines = 1,
            modifier = Modifier.padding(top = 5.dp),
        )
    }
}

@Composable
fun ProductSortBar(
    map: Map<String, Any?>,
    selectedIndex: Int,
    ascending: Boolean,
    onSortSelected: (Int) -> Unit,
    onOrderClick: () -> Unit,
) {
    // Tab titles come from the "name" of each entry in the "goodsSort" section's tabList, in
    // configured order.
    val baseTabs = map.section("goodsSort").let { it.listValues("tabList").map { item -> item.asConfig().string("name") } }.toMutableList()
    // The distance tab is added only when the config lacks it, so it never shows twice.
    if ("距离" !in baseTabs) {
        // Inserting at position 1 shifts later configured tabs right, and selectedIndex and
        // onSortSelected use the shifted order. For example, ["综合","销量","价格"] becomes
        // ["综合","距离","销量","价格"], so "销量" is index 2.
        baseTabs.add(1, "距离")
    }
    val types = map.section("goodsSortType").let { it.listValues("tabList").map { item -> item.asConfig().string("name") } }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Every tab has weight 1 and splits the leftover width evenly. The order toggle after the
        // tabs keeps its own width.
        baseTabs.forEachIndexed { index, title ->
            Text(
                text = title,
                color = if (selectedIndex == index) Color(0xFFE93323) else Color(0xFF666666),
                fontSize = 14.sp,
                fontWeight = if (selectedIndex == index) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .clickable { onSortSelected(index) }
                    .padding(horizontal = 0.dp, vertical = 10.dp),
            )
        }
        // Entry 0 of goodsSortType labels ascending and entry 1 labels descending. A missing or
        // blank entry falls back to the built-in label.
        Text(
            text = if (ascending) types.getOrNull(0)?.ifBlank { "升序" } ?: "升序" else types.getOrNull(1)?.ifBlank { "降序" } ?: "降序",
            color = Color(0xFFE93323),
            fontSize = 13.sp,
            modifier = Modifier
                .clickable(onClick = onOrderClick)
                .padding(horizontal = 8.dp, vertical = 10.dp),
        )
    }
}
