package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torlarix.android.data.VideoItem

@Composable
private fun CommunityList(map: Map<String, Any?>, list: List<VideoItem>, function: (Long) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = map.text(
                    "titleTxtConfig"
                ).ifBlank { "逛逛" },
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            Text(
                text = map.text("rightBntConfig").ifBlank {  "查看更多 >" },
                modifier = Modifier.clickable {
                    // Precondition: list must be non-empty, because first() throws on an empty
                    // list. The click always passes the first item's id.
                    function(list.first().id)
                },
                color = Color.Gray,
                fontSize = 12.sp
            )
        }

        // 横向列表
        LazyRow(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp)
        ) {
            items(list.size) { i ->
                communityListItem(
                    list,
                    function, i
                )
            }
        }
    }
}

/**
 * 3.0 becomes "3", while 2.5 stays "2.5".
 */
private fun Double.stripTrailingZeros(): String =
    if (this % 1.0 == 0.0) toInt().toString() else toString()

/**
 * When "link" is blank, the "value" of the second "info" entry is used instead.
 */
private fun link(item: Map<String, Any?>): String =
    item.string("link").ifBlank { item.listValues("info").getOrNull(1).asConfig().string("value") }

private fun openLink(
    item: Map<String, Any?>,
    onProduct: (Long) -> Unit,
    onMerchant: (Long) -> Unit,
    onCategories: () -> Unit
) {
    val link = link(item)
    // The first run of digits after "id=" is taken. toLongOrNull yields null when the digits
    // overflow a Long, so that link is treated as unmatched.
    val productId = Regex("""goods_details/index\?id=(\d+)""").find(link)?.groupValues?.get(1)?.toLongOrNull()
    val merchantId = Regex("""store/home/index\?id=(\d+)""").find(link)?.groupValues?.get(1)?.toLongOrNull()
    // A product link wins over a merchant link. Any other non-blank link opens categories, and a
    // blank link does nothing.
    when {
        productId != null -> onProduct(productId)
        merchantId != null -> onMerchant(merchantId)
        link.isNotBlank() -> onCategories()
    }
}

private fun Any?.asConfig(): Map<String, Any?> = (this as? Map<String, Any?>).orEmpty()

private fun Map<String, Any?>?.section(key: String): Map<String, Any?> = (this?.get(key) as? Map<String, Any?>).orEmpty()

/**
 * Values are stringified, and both blank text and the literal "null" become "".
 */
private fun Map<String, Any?>?.string(key: String): String =
    this?.get(key)?.toString()?.takeIf { it.isNotBlank() && it != "null" }.orEmpty()

private fun Map<String, Any?>?.text(key: String): String = section(key).string("value")

/**
 * "val" is preferred over "tabVal". Missing or non-numeric values give 0.0.
 */
private fun Map<String, Any?>?.number(key: String): Double =
    (section(key)["val"] ?: section(key)["tabVal"])?.toString()?.toDoubleOrNull()
        ?: 0.0

/**
 * Any non-zero number counts as true, as do the string "1" and "true" in any case. Other types
 * give default.
 */
private fun Map<String, Any?>?.boolean(key: String, default: Boolean = false): Boolean =
    when (val value = this?.get(key)) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> value.equals("true", true) || value == "1"
        else -> default
    }

private fun Map<String, Any?>?.list(key: String): List<Map<String, Any?>> =
    section(key).listValues("list").filterIsInstance<Map<String, Any?>>()

private fun Map<String, Any?>?.listValues(key: String): List<Any?> = (this?.get(key) as? List<Any?>).orEmpty()

private fun Map<String, Any?>?.firstText(key: String): String =
    listValues(key).firstOrNull().asConfig().string("value")

private fun Map<String, Any?>?.color(key: String, fallback: Color): Color =
    parseColor(
        section(key).listValues("color").firstOrNull().asConfig().string("item"),
        fallback
    )

private fun parseColor(value: String?, fallback: Color): Color = try {
    // parseColor throws IllegalArgumentException for unrecognised text, which falls back here.
    if (value.isNullOrBlank()) fallback else Color(android.graphics.Color.parseColor(value))
} catch (_: IllegalArgumentException) {
    fallback
}
