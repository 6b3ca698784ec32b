package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import com.torlarix.android.data.DiyPage
import com.torlarix.android.data.Merchant
import com.torlarix.android.data.Product
import kotlin.collections.firstOrNull
import kotlin.collections.joinToString
import kotlin.text.toLongOrNull

@Composable
fun DiyHomeScreen(
    page: DiyPage,
    viewModel: ShopViewModel,
    products: List<Product>,
    componentProducts: Map<String, List<Product>>,
    merchants: List<Merchant>,
    text: String?,
    onProduct: (Long) -> Unit,
    onMerchant: (Long) -> Unit,
    onVideo: (Long) -> Unit,
    signedIn: Boolean,
    onTaxi: () -> Unit,
    onCategories: () -> Unit,
    onMerchantApply: () -> Unit
) {
    // backgroundColor wins over colorPicker, with light grey as the fallback.
    val pageColor = parseColor(page.backgroundColor ?: page.colorPicker, Color(0xFFF7F7F7))
    val coupons by viewModel.coupons.collectAsState()
    val signInfo by viewModel.signInfo.collectAsState()
    val homeVideos by viewModel.homeVideos.collectAsState()
    val componentContext = LocalContext.current
    val selectedGoodSorts = remember { mutableStateMapOf<String, Int>() }
    val selectedGoodSortTypes = remember { mutableStateMapOf<String, Boolean>() }
    Box(Modifier.fillMaxSize().background(brush = Brush.verticalGradient(listOf(Color(0xFF6F8879), Color(0xFFBBC6AA), pageColor), 0f, 900f)), contentAlignment = Alignment.TopStart) {
        // Style 0 fits the whole image, and any other style crops it to fill.
        if (page.useBackgroundImage == 1 && !page.backgroundImage.isNullOrBlank()) AsyncImage(model = page.backgroundImage, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = if (page.backgroundStyle == 0) ContentScale.Fit else ContentScale.Crop)
        // Each goodList component keeps its own sort state and reloads its products when it changes.
        page.value.toSortedMap().forEach { (id, raw) ->
            val component = raw as Map<String, Any?>
            if (string(component, "name") == "goodList") {
                // The user's chosen sort for this component overrides the configured goodsSort.
                val selectedSort = selectedGoodSorts[id] ?: number(component, "goodsSort").toInt()
                // A configured goodsSortType of 0 means ascending, unless the user has toggled the
                // direction.
                val ascending = selectedGoodSortTypes[id] ?: (number(component, "goodsSortType").toInt() == 0)
                // The limit is clamped to 1..60, so 0 becomes 1 and 100 becomes 60.
                val limit = number(component, "numberConfig").toInt().coerceIn(1, 60).takeIf { it > 0 } ?: 12
                // Pinned ids are sent comma-joined, e.g. [3, 7] becomes "3,7".
                val pinnedIds = listValues(section(component, "goodsList"), "ids").joinToString(",")
                // Only the first class value is used, and a non-numeric one gives no category.
                val intendedCategoryId = listValues(section(component, "classList"), "classVal").firstOrNull()?.toString()?.toLongOrNull()
                // 1 sorts by distance, 2 by sales, 3 by price in the chosen direction, and any
                // other value sends an empty order.
                val order = when (selectedSort) { 1 -> "distance"; 2 -> "sales"; 3 -> if (ascending) "price_asc" else "price_desc"; else -> "" }
                // The keys restart loading only when the sort, its direction or the page changes,
                // not when the limit or pinned ids change.
                LaunchedEffect(id, selectedSort, ascending, page.id) {
                    // Distance sort needs the device location, which may be null.
                    if (selectedSort == 1) {
                        // Products still load when the location is null, just without coordinates.
                        resolveDeviceLocation(componentContext) { location ->
                            viewModel.loadComponentProducts(id, pinnedIds, intendedCategoryId, limit, order, location?.latitude, location?.longitude)
                        }
                    } else viewModel.loadComponentProducts(id, pinnedIds, intendedCategoryId, limit, order)
                }
            }
        }
        LazyVerticalGrid(columns = GridCells.Fixed(6)) { diyHomeScreenItems(
            page, text, selectedGoodSorts, selectedGoodSortTypes, componentProducts, products, onCategories, onMerchantApply, onProduct, onMerchant,
            signedIn, onTaxi, coupons, viewModel, signInfo, merchants, homeVideos, onVideo) }
    }
}
