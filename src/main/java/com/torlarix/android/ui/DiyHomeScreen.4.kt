package com.torlarix.android.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

@Composable
fun Banner(
    config: Map<String, Any>,
    onProduct: (Long) -> Unit,
    onMerchant: (Long) -> Unit,
    onCategories: () -> Unit,
) {
    // Slides without an image are dropped first, so the page count, the auto-advance modulus and
    // page indices all refer to the same filtered list. With none left, nothing is drawn.
    val items = config.list("swiperConfig").filter { it.string("img").isNotBlank() }
    if (items.isEmpty()) return
    // A zero or negative side inset falls back to 12dp.
    val horizontalPadding = config.number("prConfig").takeIf { it > 0 } ?: 12.0
    val pagerState = rememberPagerState(pageCount = { items.size })

    // Auto-advance to the next image every 4.5 seconds, wrapping around.
    LaunchedEffect(pagerState, items.size) {
        // A single slide never auto-scrolls. Keying on items.size restarts the loop when the slide
        // count changes.
        if (items.size <= 1) return@LaunchedEffect
        while (true) {
            delay(4_500)
            // Wraps to the first page, e.g. with 3 slides, page 2 goes to (2 + 1) % 3 = 0.
            pagerState.animateScrollToPage((pagerState.currentPage + 1) % items.size)
        }
    }

    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxWidth()
            .background(config.color("bgColor", Color.Transparent))
            .padding(vertical = (8 + config.number("topConfig")).dp),
        pageSpacing = 0.dp,
    ) { page ->
        val item = items[page]
        AsyncImage(
            model = item.string("img"),
            contentDescription = item.string("imgTitle"),
            modifier = Modifier
                .padding(horizontal = horizontalPadding.dp)
                .fillMaxWidth()
                .height(170.dp)
                .clip(RoundedCornerShape(config.number("filletImg").dp))
                .clickable(enabled = link(item).isNotBlank()) {
                    openLink(item, onProduct, onMerchant, onCategories)
                },
            contentScale = ContentScale.Crop,
        )
    }
}

@Composable
fun HomeTab(text: String, selected: Boolean, onClick: () -> Unit) {
    // One interaction source feeds both the hover state read here and the hoverable modifier
    // below.
    val tabInteraction = remember { MutableInteractionSource() }
    val tabHovered by tabInteraction.collectIsHoveredAsState()
    val tabScale by animateFloatAsState(if (tabHovered) 1.07f else 1f, label = "tabScale")
    val tabBg by animateColorAsState(
        when {
            // Hover is checked before selection, so a hovered selected tab shows the hover tint.
            tabHovered -> Color(0x44FFFFFF)
            selected -> Color(0x33FFFFFF)
            else -> Color.Transparent
        },
        label = "tabBackground",
    )
    Column(
        modifier = Modifier
            .padding(4.dp)
            .scale(tabScale)
            .shadow(if (tabHovered) 5.dp else 0.dp, RoundedCornerShape(20.dp))
            .clip(RoundedCornerShape(20.dp))
            .background(tabBg)
            .hoverable(tabInteraction)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = if (selected || tabHovered) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
        )
        // Only the selected tab gets the 18dp underline bar.
        if (selected) {
            Spacer(
                Modifier
                    .padding(top = 3.dp)
                    .height(3.dp)
                    .width(18.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White),
            )
        }
    }
}
