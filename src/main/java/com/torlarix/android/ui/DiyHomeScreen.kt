/*
 * Renders a home page built from DiyPage components as one six-column lazy grid, choosing how to
 * draw each component by its "name" entry. DiyHomeScreen collects view-model flows as state and
 * starts a product load for each goodList component, keyed on that component's sort choice. It
 * then passes everything to diyHomeScreenItems, which turns the sorted component map into
 * full-width items and per-product cards. Sort choices live in two snapshot maps keyed by
 * component key and are passed to the sort bar slot; a changed entry changes that component's
 * LaunchedEffect keys and reruns its load. Components are untyped maps read through small helpers
 * that turn missing or mistyped entries into empty strings, 0.0, false, empty lists or a fallback
 * color. Taps on banners, cubes, cards and menus go through link and openLink, which route a link
 * to the product, merchant or categories callback.
 */
package com.torlarix.android.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.LocalTaxi
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.Coupon
import com.torlarix.android.data.DiyPage
import com.torlarix.android.data.Merchant
import com.torlarix.android.data.Product
import com.torlarix.android.data.SignInfo
import com.torlarix.android.data.VideoItem
import com.torlarix.android.ui.theme.BrandOrange
import com.torlarix.android.ui.theme.BrandRed
import kotlin.collections.firstOrNull
import kotlin.collections.joinToString
import kotlin.text.toLongOrNull
import kotlinx.coroutines.delay

/**
 * Top-level home composable. componentProducts holds each goodList's loaded products by component
 * key, products feeds homeRecommend components that have no cards of their own, and onVideo
 * receives the ids of tapped community videos.
 */
@Composable
fun DiyHomeScreen(
    page: DiyPage,
    viewModel: ShopViewModel,
    products: List<Product>,
    componentProducts: Map<String, List<Product>>,
    merchants: List<Merchant>,
    error: String?,
    onProduct: (Long) -> Unit,
    onMerchant: (Long) -> Unit,
    onVideo: (Long) -> Unit,
    showTaxi: Boolean,
    onTaxi: () -> Unit,
    onCategories: () -> Unit,
    onMerchantApply: () -> Unit
) {
    // backgroundColor is used whenever it is non-null, even if blank, and only then colorPicker; a
    // blank or unparsable value gives the light grey fallback.
    val pageColor = parseColor(page.backgroundColor ?: page.colorPicker, Color(0xFFF7F7F7))
    // The State objects themselves, not their values, are passed into the grid builder, which
    // reads .value while it builds the items.
    val coupons = viewModel.coupons.collectAsState()
    val signInfo = viewModel.signInfo.collectAsState()
    val homeVideos = viewModel.homeVideos.collectAsState()
    // Read here in composition because a LaunchedEffect body is not composable and cannot read
    // LocalContext.current itself.
    val componentContext = LocalContext.current
    // Sort index and ascending flag per goodList, keyed by the component's map key; remember keeps
    // them across recompositions, and an absent entry means the configured default applies.
    val selectedGoodSorts = remember { mutableStateMapOf<String, Int>() }
    val selectedGoodSortTypes = remember { mutableStateMapOf<String, Boolean>() }
    // The gradient runs from y = 0 to y = 900 px; below 900 px the page color fills the rest, and
    // the background image, when drawn, sits on top.
    Box(Modifier.fillMaxSize().background(brush = Brush.verticalGradient(listOf(Color(0xFF6F8879), Color(0xFFBBC6AA), pageColor), 0f, 900f)), contentAlignment = Alignment.TopStart) {
        // Drawn only when useBackgroundImage is exactly 1 and the URL is non-blank;
        // backgroundStyle 0 fits the whole image, and any other value crops it to fill.
        if (page.useBackgroundImage == 1 && !page.backgroundImage.isNullOrBlank()) AsyncImage(model = page.backgroundImage, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = if (page.backgroundStyle == 0) ContentScale.Fit else ContentScale.Crop)
        // Each goodList component keeps its own sort state and reloads its products when it changes.
        page.value.toSortedMap().forEach { (id, component) ->
            if (component.string("name") == "goodList") {
                // These defaults match the ones diyHomeScreenItems uses, so the loaded order and
                // the highlighted sort tab agree before the user picks anything.
                val selectedSort = selectedGoodSorts[id] ?: component.defaultSort()
                // A goodsSortType of 0, or a missing one that reads as 0, means ascending.
                val ascending = selectedGoodSortTypes[id] ?: (component.number("goodsSortType").toInt() == 0)
                // The limit is capped at 60, so 100 becomes 60, and a missing or zero one gives 12.
                val limit = component.number("numberConfig").toInt().takeIf { it > 0 }?.coerceAtMost(60) ?: 12
                // Pinned ids are joined with commas, e.g. [3, 8] gives "3,8"; an empty list gives
                // an empty string.
                val pinnedIds = component.section("goodsList").listValues("ids").joinToString(",")
                // Only the first classVal entry counts, and it must parse as a whole number: "12"
                // gives 12, while "12.0" or a missing entry gives null.
                val intendedCategoryId = component.section("classList").listValues("classVal").firstOrNull()?.toString()?.toLongOrNull()
                // Sort index to order key: 1 distance, 2 sales, 3 price in the chosen direction; 0
                // and any other index give an empty key.
                val order = when (selectedSort) { 1 -> "distance"; 2 -> "sales"; 3 -> if (ascending) "price_asc" else "price_desc"; else -> "" }
                // A change to any key cancels the running effect and starts a new load. Limit,
                // pinned ids and category are taken from the composition that started the effect.
                LaunchedEffect(id, selectedSort, ascending, page.id) {
                    // Distance sort needs the device location, which may be null.
                    if (selectedSort == 1) {
                        // With a null location, both latitude and longitude are passed as null.
                        resolveDeviceLocation(componentContext) { location ->
                            viewModel.loadComponentProducts(id, pinnedIds, intendedCategoryId, limit, order, location?.latitude, location?.longitude)
                        }
                    } else viewModel.loadComponentProducts(id, pinnedIds, intendedCategoryId, limit, order)
                }
            }
        }
        // Six fixed columns let a product card span 6, 3 or 2 columns, giving one, two or three
        // cards per row; every other item spans all six.
        LazyVerticalGrid(columns = GridCells.Fixed(6)) { diyHomeScreenItems(
            page, error, selectedGoodSorts, selectedGoodSortTypes, componentProducts, products, onCategories, onMerchantApply, onProduct, onMerchant,
            showTaxi, onTaxi, coupons, viewModel, signInfo, merchants, homeVideos, onVideo) }
    }
}

/**
 * Adds one grid item per visible component in key order. toSortedMap orders String keys lexically,
 * so "10" comes before "2". Hidden components and unknown names add nothing. The product-list
 * branch looks up sortMap, sortTypeMap and goodsByKey by the same key DiyHomeScreen uses for
 * loading.
 */
private fun LazyGridScope.diyHomeScreenItems(
    page: DiyPage,
    error: String?,
    sortMap: SnapshotStateMap<String, Int>,
    sortTypeMap: SnapshotStateMap<String, Boolean>,
    goodsByKey: Map<String, List<Product>>,
    defaultProducts: List<Product>,
    onCategories: () -> Unit,
    onMerchantApply: () -> Unit,
    onProduct: (Long) -> Unit,
    onMerchant: (Long) -> Unit,
    showTaxi: Boolean,
    onTaxi: () -> Unit,
    couponsState: State<List<Coupon>>,
    viewModel: ShopViewModel,
    signInState: State<SignInfo>,
    storeItems: List<Merchant>,
    videosState: State<List<VideoItem>>,
    onCommunityClick: (Long) -> Unit,
) {
    // The title bar and the error item are always the first two items, whether or not a title or
    // an error is present.
    item(span = { GridItemSpan(6) }) { PageTopBar(page) }
    item(span = { GridItemSpan(6) }) { ErrorView(error) }
    for ((key, value) in page.value.toSortedMap()) {
        // isHide counts as set for true, a non-zero number, "true" or "1"; a missing flag keeps
        // the component.
        if (value.boolean("isHide")) continue
        when (value.string("name")) {
            "richText" -> item(span = { GridItemSpan(6) }) { DiyHomeScreenRichTextItem(value)(this) }
            "community" -> if (videosState.value.isNotEmpty()) {
                item(span = { GridItemSpan(6) }) { DiyHomeScreenCommunityListItem(value, onCommunityClick, videosState)(this) }
            }
            "coupon" -> if (couponsState.value.isNotEmpty()) {
                item(span = { GridItemSpan(6) }) { DiyHomeScreenCouponListItem(viewModel, couponsState)(this) }
            }
            "pictureCube" -> item(span = { GridItemSpan(6) }) {
                DiyHomeScreenPictureCubeItem(value, onProduct, onMerchant, onCategories)(this)
            }
            "signIn" -> item(span = { GridItemSpan(6) }) { DiyHomeScreenSignInItem(signInState, viewModel)(this) }
            "titles" -> item(span = { GridItemSpan(6) }) { DiyHomeScreenSectionTitleItem(value, onCategories)(this) }
            "homeComb" -> {
                // A homeComb expands into up to four full-width items. The search header and tabs
                // are always added, the banner only when swiperConfig has entries, and the menus
                // only when menuConfig has entries. These checks count raw entries, before Banner
                // and Menus drop entries without images or hidden ones.
                item(span = { GridItemSpan(6) }) { HeaderSearchSlot(value, onCategories)(this, currentComposer, 0) }
                item(span = { GridItemSpan(6) }) { HomeTabsSlot(value, onCategories, onMerchantApply)(this, currentComposer, 0) }
                if (value.list("swiperConfig").isNotEmpty()) {
                    item(span = { GridItemSpan(6) }) { BannerSlot(value, onProduct, onMerchant, onCategories)(this, currentComposer, 0) }
                }
                // In a homeComb, an empty menuConfig skips Menus even when showTaxi is set, so the
                // taxi entry appears here only alongside at least one menu entry; a standalone
                // "menus" component has no such gate.
                if (value.list("menuConfig").isNotEmpty()) {
                    item(span = { GridItemSpan(6) }) {
                        DiyHomeScreenMenusItem(value, onCategories, showTaxi, onTaxi, onMerchantApply)(this)
                    }
                }
            }
            "swiperBg" -> item(span = { GridItemSpan(6) }) {
                // Called directly rather than through a slot; it draws nothing when no slide has
                // an image.
                Banner(value, onProduct, onMerchant, onCategories)
            }
            "menus" -> item(span = { GridItemSpan(6) }) {
                DiyHomeScreenMenusItem(value, onCategories, showTaxi, onTaxi, onMerchantApply)(this)
            }
            "headerSerch" -> item(span = { GridItemSpan(6) }) { DiyHomeScreenHeaderSearchItem(value, onCategories)(this) }
            "blankPage" -> item(span = { GridItemSpan(6) }) { DiyHomeScreenSpacerItem(value)(this) }
            "homeStore" -> item(span = { GridItemSpan(6) }) { DiyHomeScreenStoreListItem(storeItems, onMerchant)(this) }
            "homeRecommend", "goodList" -> {
                // Only homeRecommend can produce cards, from the map entries of
                // recommendList.list; goodList always gets an empty list here.
                val recommend = if (value.string("name") == "homeRecommend") {
                    value.section("recommendList").listValues("list").filterIsInstance<Map<String, Any?>>()
                } else {
                    emptyList()
                }
                if (recommend.isNotEmpty()) {
                    item(span = { GridItemSpan(6) }) {
                        RecommendCardsSlot(recommend, onProduct, onMerchant, onCategories)(this, currentComposer, 0)
                    }
                    // continue skips the product list, so a homeRecommend with cards shows no
                    // products, while one without cards falls through and lists defaultProducts.
                    continue
                }
                // Same defaults as DiyHomeScreen uses when loading, so the bar marks the sort the
                // products were loaded with.
                val sort = sortMap[key] ?: value.defaultSort()
                val ascending = sortTypeMap[key] ?: (value.number("goodsSortType").toInt() == 0)
                // Only goodList gets a sort bar, and only when filterConfig.tabVal reads as 0; a
                // missing filterConfig also reads as 0, so the bar shows by default.
                if (value.string("name") == "goodList" &&
                    value.section("filterConfig").number("tabVal").toInt() == 0
                ) {
                    item(span = { GridItemSpan(6) }) {
                        ProductSortSlot(value, sort, ascending, key, sortMap, sortTypeMap)(this, currentComposer, 0)
                    }
                }
                // Column span per product card out of the 6-column grid.
                val span = when (value.number("styleConfig").toInt()) {
                    // For example, styleConfig 1 gives span 3, two cards per row; 5 gives span 2,
                    // three per row; 0 or a missing value gives one card per row.
                    1, 3 -> 3
                    2, 5 -> 2
                    else -> 6
                }
                // A goodList shows only the products stored under its own key, and none when
                // goodsByKey has no entry for it; a homeRecommend without cards shows the shared
                // list.
                val products = if (value.string("name") == "goodList") {
                    goodsByKey[key] ?: emptyList()
                } else {
                    defaultProducts
                }
                for (product in products) {
                    // Each product is its own item, so cards flow across the columns; with span 3
                    // and five products, the last row holds a single card.
                    item(span = { GridItemSpan(span) }) { ProductCardSlot(product, onProduct)(this, currentComposer, 0) }
                }
            }
        }
    }
}

/**
 * Search header. A logo image is shown when logoConfig.url is set, otherwise the title text,
 * followed by a pill showing the hint that calls onSearchClick when tapped.
 */
@Composable
fun HeaderSearch(map: Map<String, Any?>, onSearchClick: () -> Unit) {
    val title = map.text("titleConfig").ifBlank { "示例商店" }
    // The first hot word is used as the search hint, falling back to the configured tip.
    val hint = map.section("hotWords").listValues("list").firstOrNull().asConfig().string("val").ifBlank {
        map.text("tipConfig").ifBlank { "搜索商品" }
    }
    // A blank url, or the literal "null", reads as empty, so the title text is shown instead of
    // the logo.
    val logo = map.section("logoConfig").string("url")
    Row(Modifier.fillMaxWidth().background(Color.Transparent).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (logo.isNotBlank()) {
            AsyncImage(model = logo, contentDescription = title, modifier = Modifier.width(64.dp).height(28.dp), contentScale = ContentScale.Fit)
            Spacer(Modifier.width(10.dp))
        } else {
            Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.width(12.dp))
        }
        // weight(1f) gives the pill all the width left after the logo or title.
        Row(Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).background(Color(0x66FFFFFF)).clickable(onClick = onSearchClick).padding(horizontal = 12.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Search, contentDescription = null, tint = Color.White)
            Text(hint, color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Horizontal tab strip: an icon button, then a fixed first chip that calls onAllClick, then one
 * chip per map entry of tabListConfig.list.
 */
@Composable
fun HomeTabs(map: Map<String, Any?>, onAllClick: () -> Unit, onTabClick: () -> Unit) {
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
        item { HomeTabsFirstItem(onAllClick) }
        // filterIsInstance already dropped entries that aren't maps, so the index counts only map
        // entries, and the fallback title uses index + 1.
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
                // Blank catId becomes "all". For example, a blank catId with title "再制造商品" gives
                // "pcs-all_再制造商品" and calls onAllClick; every other key calls onTabClick.
                val key = PcsMiniCatKeyCodec.encode(item.string("catId"), item.string("title").ifBlank { "标签${index + 1}" })
                if (key == "pcs-all_再制造商品") onAllClick() else onTabClick()
            }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Same fallback title as the key, so the third chip with a blank title reads "标签3".
        Text(item.string("title").ifBlank { "标签${index + 1}" }, color = Color(0xFF101010), fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Paged image carousel built from swiperConfig.list, skipping entries without an image, and
 * drawing nothing when none remain.
 */
@Composable
fun Banner(
    config: Map<String, Any?>,
    onProduct: (Long) -> Unit,
    onMerchant: (Long) -> Unit,
    onCategories: () -> Unit,
) {
    val items = config.list("swiperConfig").filter { it.string("img").isNotBlank() }
    if (items.isEmpty()) return
    // A prConfig of 0 or below, or a missing one, gives 12 dp side padding; 8 gives 8 dp.
    val horizontalPadding = config.number("prConfig").takeIf { it > 0 } ?: 12.0
    // pageCount is a lambda, so the pager reads the item count each time it needs it.
    val pagerState = rememberPagerState(pageCount = { items.size })

    // Auto-advance to the next image every 4.5 seconds, wrapping around.
    LaunchedEffect(pagerState, items.size) {
        // With a single slide the effect ends at once and nothing scrolls.
        if (items.size <= 1) return@LaunchedEffect
        while (true) {
            delay(4_500)
            // The modulo wraps the last page back to the first: with 3 slides, page 2 goes to (2 +
            // 1) % 3 = 0. The loop runs until the effect is cancelled, when the pager leaves
            // composition or a key changes.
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

/**
 * Single tab chip. It grows and brightens while hovered, uses bold text when selected or hovered,
 * and draws a short white bar under the selected tab.
 */
@Composable
fun HomeTab(text: String, selected: Boolean, onClick: () -> Unit) {
    val tabInteraction = remember { MutableInteractionSource() }
    val tabHovered by tabInteraction.collectIsHoveredAsState()
    val tabScale by animateFloatAsState(if (tabHovered) 1.07f else 1f, label = "tabScale")
    val tabBg by animateColorAsState(
        when {
            // Hover takes priority over selection, so a hovered selected tab uses the hover color.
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

// Menu grid: lays out the visible menu items in rows, adds the taxi entry and filler spacers,
// and routes item clicks to the settled-store or the general handler.
@Composable
internal fun Menus(
    config: Map<String, Any?>,
    onClick: () -> Unit,
    showTaxi: Boolean,
    onTaxiClick: () -> Unit,
    onSettledClick: () -> Unit,
) {
    // A missing show flag counts as shown, but a string other than "true" or "1" hides the entry;
    // entries without an image are dropped too.
    val items = config.list("menuConfig").filter { it.boolean("show", true) && it.string("img").isNotBlank() }
    // Nothing is drawn only when there are no entries and no taxi entry either.
    if (items.isEmpty() && !showTaxi) return
    // number 0, 1 or 2 gives 3, 4 or 5 columns; larger values stay at 5 and negative ones at 3.
    val baseColumns = (config.number("number").toInt() + 3).coerceIn(3, 5)
    // The taxi entry takes one more column, up to the cap of 5: a base of 4 becomes 5, and a base
    // of 5 stays 5.
    val columns = if (showTaxi) (baseColumns + 1).coerceAtMost(5) else baseColumns
    val rows = items.chunked(columns)
    Column(Modifier.fillMaxWidth().background(config.color("bottomBgColor", Color.White)).padding(10.dp)) {
        rows.forEachIndexed { rowIndex, row ->
            Row(Modifier.fillMaxWidth()) {
                row.forEach { item ->
                    Column(Modifier.weight(1f).clickable {
                        val path = link(item)
                        // Links containing the settled-store path call onSettledClick; every other
                        // entry, including one with no link, calls onClick.
                        if (path.contains("/pages/store/settled/index")) onSettledClick() else onClick()
                    }.padding(vertical = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // filletImg is the corner radius in dp; the first info entry's value
                        // serves as both the image description and the label.
                        AsyncImage(item.string("img"), item.firstText("info"), Modifier.size(46.dp).clip(RoundedCornerShape(config.number("filletImg").toFloat().dp)), contentScale = ContentScale.Crop)
                        Text(item.firstText("info"), Modifier.padding(top = 5.dp), color = config.color("textColor", Color(0xFF333333)), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                    }
                }
                val isLast = rowIndex == rows.lastIndex
                // Example with 4 columns and 7 entries: the rows hold 4 and 3, so the taxi entry
                // fills the last row's free cell and no spacer follows.
                val showInCurrentRow = showTaxi && isLast && row.size < columns
                if (showInCurrentRow) TaxiMenuItem(Modifier.weight(1f), config.color("textColor", Color(0xFF333333)), onTaxiClick)
                // Spacers keep each cell at 1/columns of the width in a short row; the count
                // subtracts the taxi cell when it was placed in this row.
                repeat(columns - row.size - if (showInCurrentRow) 1 else 0) { Spacer(Modifier.weight(1f)) }
            }
        }
        // When the last row is full, or there are no entries, the taxi entry starts a row of its
        // own padded with columns − 1 spacers; for example, 8 entries in 4 columns get a third
        // row.
        if (showTaxi && (rows.isEmpty() || rows.last().size == columns)) {
            Row(Modifier.fillMaxWidth()) {
                TaxiMenuItem(Modifier.weight(1f), config.color("textColor", Color(0xFF333333)), onTaxiClick)
                repeat(columns - 1) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * Taxi entry sized like a menu cell: a 46 dp tinted circle holding the taxi icon, with the label
 * in the caller's text color.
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

/**
 * Row of sort tabs taken from the names in goodsSort.tabList, plus an order toggle; the index
 * passed to onSortSelected counts the inserted 距离 tab.
 */
@Composable
fun ProductSortBar(
    map: Map<String, Any?>,
    selectedIndex: Int,
    ascending: Boolean,
    onSortSelected: (Int) -> Unit,
    onOrderClick: () -> Unit,
) {
    val baseTabs = map.section("goodsSort").let { it.listValues("tabList").map { item -> item.asConfig().string("name") } }.toMutableList()
    // Inserted only when no configured tab has exactly this name; every configured tab after the
    // first then moves one index to the right.
    if ("距离" !in baseTabs) {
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
        // Each tab has weight 1f, so the tabs share the width left over after the order toggle.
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

// One card per item: the title comes from the first "info" entry, and a tap opens
// the link taken from the third "info" entry.
@Composable
fun HomeRecommendCards(list: List<Map<String, Any?>>, onProduct: (Long) -> Unit, onMerchant: (Long) -> Unit, onCategories: () -> Unit) {
    // All cards share a single row with equal weight, so n cards each get about 1/n of the width,
    // less the 10 dp gaps.
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        list.forEach { item ->
            val title = item.listValues("info").firstOrNull().asConfig().string("value")
            Card(
                modifier = Modifier.weight(1f).height(112.dp).clickable { openLink(item + ("link" to item.listValues("info").getOrNull(2).asConfig().string("value")), onProduct, onMerchant, onCategories) },
                shape = RoundedCornerShape(10.dp),
            ) {
                Row(Modifier.fillMaxSize().padding(start = 20.dp, top = 10.dp, end = 12.dp, bottom = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(title, modifier = Modifier.weight(1f), color = Color(4281545523L), fontSize = 20.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    AsyncImage(model = item.string("img"), contentDescription = title, modifier = Modifier.size(82.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                }
            }
        }
    }
}

// Grid of clickable pictures, laid out in rows of 1 to 3 columns.
@Composable
fun PictureCube(map: Map<String, Any?>, onProduct: (Long) -> Unit, onMerchant: (Long) -> Unit, onCategories: () -> Unit) {
    val style = map.section("picStyle")
    // Only map entries with a non-blank image are kept, and their order sets the row-by-row
    // layout.
    val pictures = style.listValues("picList").mapNotNull { it as? Map<String, Any> }.filter { it.string("image").isNotBlank() }
    if (pictures.isEmpty()) return
    // styleConfig 0, 1 or 2 gives 1, 2 or 3 columns; other values are clamped into that range.
    val columns = (map.number("styleConfig").toInt() + 1).coerceIn(1, 3)
    Column(
        modifier = Modifier.padding(map.number("prConfig").toFloat().dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        pictures.chunked(columns).forEach { rowItems ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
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

/**
 * Title row whose whole area calls onClick. The right-hand text appears only when buttonConfig
 * reads as 0, which a missing entry also does.
 */
@Composable
fun SectionTitle(map: Map<String, Any?>, onClick: () -> Unit) {
    val button = map.number("buttonConfig").toInt()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(map.color("titleColor", Color.White))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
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
        if (button == 0) {
            Text(
                text = "${map.text("titleConfigRight")} >",
                color = map.color("buttonColor", Color.Gray),
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * Horizontal coupon strip. Each 96 dp cell shows the formatted price and a label chosen by
 * isAvailable, and a tap passes the coupon id to onClick whether or not the coupon is available.
 */
@Composable
internal fun CouponList(list: List<Coupon>, onClick: (Long) -> Unit) {
    LazyRow(
            Modifier.fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 10.dp, vertical = 8.dp)
    ) {
        items(list.size) { index ->
            val coupon = list[index]
            Column(
                    Modifier.width(96.dp)
                            .padding(end = 10.dp)
                            .clickable { onClick(coupon.id) }
            ) {
                Row(
                        Modifier.clip(RoundedCornerShape(10.dp))
                                .background(Brush.horizontalGradient(listOf(BrandRed, BrandOrange)))
                                .padding(10.dp)
                ) {
                    Text(
                            money(coupon.price),
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold
                    )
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

/**
 * Horizontal store strip that draws nothing for an empty list; each 132 dp card passes the store
 * id to onClick.
 */
@Composable
internal fun StoreList(list: List<Merchant>, onClick: (Long) -> Unit) {
    if (list.isEmpty()) return
    LazyRow(Modifier.padding(8.dp)) {
        items(list.size) { index ->
            val store = list[index]
            Column(
                    Modifier.width(132.dp)
                            .padding(end = 10.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.White)
                            .clickable { onClick(store.id) }
                            .padding(10.dp)
            ) {
                AsyncImage(
                        model = store.avatar,
                        contentDescription = store.name,
                        modifier = Modifier.size(74.dp).clip(RoundedCornerShape(10.dp))
                )
                Text(
                        store.name,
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
internal fun RichText(map: Map<String, Any?>) {
    Text(
            plainHtml(
                    map.section("richTextEditor").string("value").ifBlank {
                        map.section("content").string("value")
                    }
            ),
            Modifier.fillMaxWidth().background(Color.White).padding(16.dp),
            fontSize = 22.sp
    )
}

/**
 * Clickable only while info.signed is false, so a signed card ignores taps; the reward shown is
 * the integral of the first title entry, or 0 when there is none.
 */
@Composable
internal fun SignInCard(info: SignInfo, onClick: () -> Unit) {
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

/**
 * Video section: a header with a title and a more link, then a horizontal row of video cells. Both
 * the more link and the cells pass a video id to function.
 */
@Composable
internal fun CommunityList(map: Map<String, Any?>, list: List<VideoItem>, function: (Long) -> Unit) {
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
                    // The more link opens the first video, and list.first() needs at least one
                    // element; diyHomeScreenItems adds the community item only while the video
                    // state is non-empty.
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

private fun Double.stripTrailingZeros(): String =
    if (this % 1.0 == 0.0) toInt().toString() else toString()

/**
 * The item's own link wins; otherwise the second info entry's value is used, and a missing entry
 * gives an empty string.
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
    // The id must be the digits right after id=, e.g. "/pages/goods_details/index?id=42" gives 42.
    // A number too large for Long gives null, and the link is then tried as a store link and
    // finally as a categories link.
    val productId = Regex("""goods_details/index\?id=(\d+)""").find(link)?.groupValues?.get(1)?.toLongOrNull()
    val merchantId = Regex("""store/home/index\?id=(\d+)""").find(link)?.groupValues?.get(1)?.toLongOrNull()
    // Product ids are checked first, so a link matching both patterns opens the product; a blank
    // link calls nothing.
    when {
        productId != null -> onProduct(productId)
        merchantId != null -> onMerchant(merchantId)
        link.isNotBlank() -> onCategories()
    }
}

// The configured goodsSort.tabVal indexes the configured tabs; ProductSortBar inserts 距离 at 1
// when they lack it, so later defaults move one place right to stay on the same tab.
private fun Map<String, Any?>.defaultSort(): Int = number("goodsSort").toInt().let { index ->
    if (index >= 1 && section("goodsSort").listValues("tabList").none { it.asConfig().string("name") == "距离" }) index + 1 else index
}

/**
 * A null or non-map value gives an empty map, so reads chained after a missing entry return their
 * defaults.
 */
private fun Any?.asConfig(): Map<String, Any?> = (this as? Map<String, Any?>).orEmpty()

/**
 * A null receiver, a missing key or a non-map value all give an empty map.
 */
internal fun Map<String, Any?>?.section(key: String): Map<String, Any?> = (this?.get(key) as? Map<String, Any?>).orEmpty()

/**
 * Any value is turned into its string form; blank text and the literal "null" both become empty,
 * which lets callers apply ifBlank fallbacks.
 */
internal fun Map<String, Any?>?.string(key: String): String =
    this?.get(key)?.toString()?.takeIf { it.isNotBlank() && it != "null" }.orEmpty()

/**
 * Reads the "value" field of the named section, e.g. titleConfig.value.
 */
private fun Map<String, Any?>?.text(key: String): String = section(key).string("value")

/**
 * Reads "val" first and "tabVal" only when "val" is absent or null. For example, val "x" with
 * tabVal 3 gives 0.0, because "x" doesn't parse and tabVal isn't tried; a missing section also
 * gives 0.0.
 */
internal fun Map<String, Any?>?.number(key: String): Double =
    (section(key)["val"] ?: section(key)["tabVal"])?.toString()?.toDoubleOrNull()
        ?: 0.0

/**
 * A number counts as true when its integer part is non-zero, so 0.5 is false; a string counts as
 * true for "true" in any case or "1"; anything else, including a missing key, gives default.
 */
private fun Map<String, Any?>?.boolean(key: String, default: Boolean = false): Boolean =
    when (val value = this?.get(key)) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> value.equals("true", true) || value == "1"
        else -> default
    }

/**
 * Only the map entries of section(key).list are kept; any other entries are dropped.
 */
private fun Map<String, Any?>?.list(key: String): List<Map<String, Any?>> =
    section(key).listValues("list").filterIsInstance<Map<String, Any?>>()

/**
 * A missing or non-list value gives an empty list.
 */
private fun Map<String, Any?>?.listValues(key: String): List<Any?> = (this?.get(key) as? List<Any?>).orEmpty()

private fun Map<String, Any?>?.firstText(key: String): String =
    listValues(key).firstOrNull().asConfig().string("value")

/**
 * Reads the first color entry's "item" text, e.g. {"color": [{"item": "#333333"}]}, and parses it,
 * falling back on failure.
 */
private fun Map<String, Any?>?.color(key: String, fallback: Color): Color =
    parseColor(
        section(key).listValues("color").firstOrNull().asConfig().string("item"),
        fallback
    )

/**
 * android.graphics.Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names; anything
 * else throws IllegalArgumentException and yields fallback.
 */
private fun parseColor(value: String?, fallback: Color): Color = try {
    if (value.isNullOrBlank()) fallback else Color(android.graphics.Color.parseColor(value))
} catch (_: IllegalArgumentException) {
    fallback
}

// Recomposition entry points: each one calls its section again with the same arguments.

@Composable
private fun restartMenus(data: Map<String, Any>, onClick: () -> Unit, showTaxi: Boolean, onTaxiClick: () -> Unit, onSettledClick: () -> Unit) {
    Menus(data, onClick, showTaxi, onTaxiClick, onSettledClick)
}

@Composable
private fun restartMenusCopy(data: Map<String, Any>, onClick: () -> Unit, showTaxi: Boolean, onTaxiClick: () -> Unit, onSettledClick: () -> Unit) {
    // Same body as restartMenus. The two differ only by name, so any change to the Menus call
    // belongs in both.
    Menus(data, onClick, showTaxi, onTaxiClick, onSettledClick)
}

@Composable
private fun restartTaxiMenuItem(modifier: Modifier, color: Color, onClick: () -> Unit) {
    TaxiMenuItem(modifier, color, onClick)
}

@Composable
private fun restartProductSortBar(data: Map<String, Any>, sortIndex: Int, ascending: Boolean, onSortChange: (Int) -> Unit, onOrderClick: () -> Unit) {
    ProductSortBar(data, sortIndex, ascending, onSortChange, onOrderClick)
}

@Composable
private fun restartHomeRecommendCards(cards: List<Map<String, Any>>, onCardClick: (Long) -> Unit, onMerchantClick: (Long) -> Unit, onMoreClick: () -> Unit) {
    // Arguments map by position: onCardClick becomes onProduct, onMerchantClick becomes
    // onMerchant, and onMoreClick becomes onCategories.
    HomeRecommendCards(cards, onCardClick, onMerchantClick, onMoreClick)
}

@Composable
private fun restartPictureCube(data: Map<String, Any>, onProduct: (Long) -> Unit, onMerchant: (Long) -> Unit, onCategories: () -> Unit) {
    PictureCube(data, onProduct, onMerchant, onCategories)
}

@Composable
private fun restartPictureCubeCopy(data: Map<String, Any>, onProduct: (Long) -> Unit, onMerchant: (Long) -> Unit, onCategories: () -> Unit) {
    // Same body as restartPictureCube. Keep both forwarding calls in step.
    PictureCube(data, onProduct, onMerchant, onCategories)
}

@Composable
private fun restartSectionTitle(data: Map<String, Any>, onMoreClick: () -> Unit) {
    SectionTitle(data, onMoreClick)
}

@Composable
private fun restartStoreList(merchants: List<Merchant>, onMerchantClick: (Long) -> Unit) {
    StoreList(merchants, onMerchantClick)
}

@Composable
private fun restartStoreListCopy(merchants: List<Merchant>, onMerchantClick: (Long) -> Unit) {
    // Same body as restartStoreList. Keep both forwarding calls in step.
    StoreList(merchants, onMerchantClick)
}

@Composable
private fun restartRichText(data: Map<String, Any>) {
    RichText(data)
}

@Composable
private fun restartCouponList(coupons: List<Coupon>, onCouponClick: (Long) -> Unit) {
    CouponList(coupons, onCouponClick)
}

@Composable
private fun restartSignInCard(info: SignInfo, onSignClick: () -> Unit) {
    SignInCard(info, onSignClick)
}

@Composable
private fun restartCommunityList(data: Map<String, Any>, videos: List<VideoItem>, onItemClick: (Long) -> Unit) {
    CommunityList(data, videos, onItemClick)
}

@Composable
private fun restartHeaderSearch(data: Map<String, Any>, onSearch: () -> Unit) {
    HeaderSearch(data, onSearch)
}

@Composable
private fun restartHomeTabs(data: Map<String, Any>, onAllClick: () -> Unit, onTabClick: () -> Unit) {
    HomeTabs(data, onAllClick, onTabClick)
}

@Composable
private fun restartHomeTab(title: String, selected: Boolean, onClick: () -> Unit) {
    HomeTab(title, selected, onClick)
}

@Composable
private fun restartBanner(data: Map<String, Any>, onBannerClick: (Long) -> Unit, onMerchantClick: (Long) -> Unit, onMoreClick: () -> Unit) {
    // Same positional mapping as the recommend cards: onBannerClick reaches Banner's onProduct,
    // and onMoreClick reaches onCategories.
    Banner(data, onBannerClick, onMerchantClick, onMoreClick)
}

@Composable
private fun restartBannerCopy(data: Map<String, Any>, onBannerClick: (Long) -> Unit, onMerchantClick: (Long) -> Unit, onMoreClick: () -> Unit) {
    // Same body as restartBanner. Keep both forwarding calls in step.
    Banner(data, onBannerClick, onMerchantClick, onMoreClick)
}

@Composable
private fun restartDiyHomeScreen(page: DiyPage, viewModel: ShopViewModel, products: List<Product>, componentProducts: Map<String, List<Product>>, merchants: List<Merchant>, error: String, onProduct: (Long) -> Unit, onMerchant: (Long) -> Unit, onVideo: (Long) -> Unit, showTaxi: Boolean, onTaxi: () -> Unit, onCategories: () -> Unit, onMerchantApply: () -> Unit) {
    // onProduct, onMerchant and onVideo are all (Long) -> Unit, and onTaxi, onCategories
    // and onMerchantApply are all () -> Unit, so only their position decides which handler
    // DiyHomeScreen receives.
    DiyHomeScreen(page, viewModel, products, componentProducts, merchants, error, onProduct, onMerchant, onVideo, showTaxi, onTaxi, onCategories, onMerchantApply)
}

// Grid content of the home screen, forwarded to the lazy grid builder.
fun diyHomeScreenContent(page: DiyPage, error: String, sortMap: SnapshotStateMap<String, Int>, sortTypeMap: SnapshotStateMap<String, Boolean>, goodsByKey: Map<String, List<Product>>, defaultProducts: List<Product>, onCategories: () -> Unit, onMerchantApply: () -> Unit, onProduct: (Long) -> Unit, onMerchant: (Long) -> Unit, showTaxi: Boolean, onTaxi: () -> Unit, couponsState: State<List<Coupon>>, viewModel: ShopViewModel, signInState: State<SignInfo>, storeItems: List<Merchant>, videosState: State<List<VideoItem>>, onCommunityClick: (Long) -> Unit, scope: LazyGridScope) {
    // Code without a LazyGridScope receiver can add the home items by passing the scope
    // explicitly; here error is non-null, though diyHomeScreenItems also accepts null.
    scope.diyHomeScreenItems(page, error, sortMap, sortTypeMap, goodsByKey, defaultProducts, onCategories, onMerchantApply, onProduct, onMerchant, showTaxi, onTaxi, couponsState, viewModel, signInState, storeItems, videosState, onCommunityClick)
}

// Page title above the components; an untitled page shows nothing.
@Composable
private fun PageTopBar(page: DiyPage) {
    if (page.title.isNotBlank()) Text(page.title, Modifier.fillMaxWidth().padding(12.dp), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
}

// One video of the community row: its cover (or first image) and title; a tap opens it.
@Composable
private fun communityListItem(list: List<VideoItem>, onClick: (Long) -> Unit, index: Int) {
    val video = list[index]
    Column(Modifier.width(120.dp).padding(end = 8.dp).clickable { onClick(video.id) }) {
        // Uses the cover URL, or the first image when there is no cover; with neither, the image
        // model is null.
        AsyncImage(video.coverUrl ?: video.images.firstOrNull(), video.title, Modifier.size(120.dp, 160.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
        Text(video.title, Modifier.padding(top = 4.dp), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The icon button sits in a 40 dp slot, while each chip is 36 dp tall.
 */
private val PCS_HOME_TAB_CONTAINER_HEIGHT = 40.dp
private val PCS_HOME_TAB_CHIP_HEIGHT = 36.dp

// Tab key "pcs-<catId, or all when blank>_<title>", e.g. "pcs-all_再制造商品".
private object PcsMiniCatKeyCodec {
    fun encode(catId: String, title: String) = "pcs-${catId.ifBlank { "all" }}_$title"
}

/**
 * Coupon cell labels: COMMON_GET for an available coupon, COMMON_TAKEN otherwise.
 */
private object AppText {
    const val COMMON_GET = "领取"
    const val COMMON_TAKEN = "已领取"
}
