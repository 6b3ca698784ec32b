package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.Coupon
import com.torlarix.android.data.Merchant
import com.torlarix.android.data.SignInfo

@Composable
private fun CouponList(list: List<Coupon>, onClick: (Long) -> Unit) {
    LazyRow(
            Modifier.fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 10.dp, vertical = 8.dp)
    ) {
        items(list.size) { index ->
            val coupon = list[index]
            // The 96dp width includes the 10dp end gap, so each coupon gets 86dp, and that gap is
            // tappable as well.
            Column(
                    Modifier.width(96.dp)
                            .padding(end = 10.dp)
                            .clickable { onClick(coupon.id) }
            ) {
                Row(
                        Modifier.clip(RoundedCornerShape(10.dp))
                                .background(Brush.horizontalGradient(listOf(Red600, Orange)))
                                .padding(10.dp)
                ) {
                    Text(
                            money(coupon.price),
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold
                    )
                    // An unavailable coupon still calls onClick; only the label changes.
                    Text(
                            if (coupon.isAvailable) AppText.COMMON_GET else AppText.COMMON_TAKEN,
                            color = Color.White,
                            modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                            fontWeight = FontWeight.Bold
                    )
                }
                Text(
                        coupon.title,
                        modifier = Modifier.padding(top = 4.dp),
                        maxLines = 1,
                        fontSize = 12.sp
                )
            }
        }
    }
}

@Composable
private fun StoreList(list: List<Merchant>, onClick: (Long) -> Unit) {
    // With no stores nothing is emitted at all, not even the outer padding. CouponList has no such
    // check and still draws its white strip when empty.
    if (list.isEmpty()) return
    LazyRow(Modifier.padding(8.dp)) {
        items(list.size) { index ->
            val store = list[index]
            // The end padding is applied before the clip, so the 10dp gap stays outside the white
            // rounded card and out of the click area. The card is 122dp wide, with 102dp of
            // content inside.
            Column(
                    Modifier.width(132.dp)
                            .padding(end = 10.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.White)
                            .clickable { onClick(store.id) }
                            .padding(10.dp)
            ) {
                AsyncImage(
                        model = store.logo,
                        contentDescription = store.title,
                        modifier = Modifier.size(74.dp).clip(RoundedCornerShape(10.dp))
                )
                Text(
                        store.title,
                        modifier = Modifier.padding(top = 4.dp),
                        maxLines = 2,
                        fontSize = 12.sp
                )
            }
        }
    }
}

// Shows the rich text editor value, or the content value when the editor value is blank.
@Composable
private fun RichText(map: Map<String, Any?>) {
    Text(
            plainHtml(
                    string(section(map, "richTextEditor"), "value").ifBlank {
                        string(section(map, "content"), "value")
                    }
            ),
            Modifier.fillMaxWidth().background(Color.White).padding(16.dp),
            fontSize = 22.sp
    )
}

@Composable
private fun SignInCard(info: SignInfo, onClick: () -> Unit) {
    Row(
            Modifier.fillMaxWidth()
                    .padding(12.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFFFF8A3D))
                    .clickable(enabled = !info.signed, onClick = onClick)
                    .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                    "签到立即获取 +" + (info.title.firstOrNull()?.integral ?: 0),
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
            )
            Text(
                    "连续签到 " + info.continuousDays + " 天",
                    color = Color.White,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 5.dp)
            )
        }
        Text(
                if (info.signed) "已签到" else "立即签到",
                Modifier.clip(RoundedCornerShape(18.dp))
                        .background(Color.White)
                        .padding(horizontal = 15.dp, vertical = 8.dp),
                color = Color(0xFFFF6A00),
                fontWeight = FontWeight.Bold
        )
    }
}
