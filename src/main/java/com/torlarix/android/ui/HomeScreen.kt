/*
 * Renders the shop home screen from ShopViewModel state flows, or hands the whole screen to
 * DiyHomeScreen when a DIY page exists. HomeScreen collects the flows, starts loadHome once, and
 * builds a two-column grid: full-width header rows first, then one product card per recommended
 * item. Taps only report ids or events through the callbacks passed in, so navigation is decided
 * by the caller. MerchantCard and ProductCard are internal and can be reused elsewhere in the
 * module.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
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
import com.torlarix.android.data.Merchant
import com.torlarix.android.data.Product

@Composable
fun HomeScreen(viewModel: ShopViewModel, onProduct: (Long) -> Unit, onMerchant: (Long) -> Unit, onVideo: (Long) -> Unit, showTaxi: Boolean, onTaxi: () -> Unit, onCategories: () -> Unit, onMerchantApply: () -> Unit) {
    val home by viewModel.home.collectAsState()
    val diy by viewModel.diy.collectAsState()
    val componentProducts by viewModel.componentProducts.collectAsState()
    val recommended by viewModel.recommended.collectAsState()
    val merchants by viewModel.merchants.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    // Keyed on Unit, so loadHome runs once each time HomeScreen enters composition, not on every
    // recomposition caused by the flows above.
    LaunchedEffect(Unit) { viewModel.loadHome() }
    // A configured DIY page replaces the default home layout.
    diy?.let { page ->
        DiyHomeScreen(page, viewModel, recommended, componentProducts, merchants, error, onProduct, onMerchant, onVideo, showTaxi, onTaxi, onCategories, onMerchantApply)
        // Returning early emits none of the default grid; LaunchedEffect sits before this check,
        // so loadHome has already started.
        return
    }
    // With two fixed columns, header items use GridItemSpan(2) to take a whole row, while product
    // cards take one cell each, giving two products per row.
    LazyVerticalGrid(columns = GridCells.Fixed(2)) {
        item(span = { GridItemSpan(2) }) { CategoryEntries(onCategories) }
        // ErrorView gets an item even when error is null.
        item(span = { GridItemSpan(2) }) { ErrorView(error) }
        // rememberUpdatedState hands over the banner list as a State that is refreshed with the
        // latest list on each recomposition.
        if (home.banner.isNotEmpty()) item(span = { GridItemSpan(2) }) { PointsMallBannerRow(rememberUpdatedState(home.banner)).Content() }
        // The tap lambda ignores any argument, so tapping any menu entry opens categories.
        if (home.menu.isNotEmpty()) item(span = { GridItemSpan(2) }) { GroupRow(home.menu) { onCategories() } }
        if (merchants.isNotEmpty()) {
            item(span = { GridItemSpan(2) }) { SectionTitle("推荐店铺") }
            item(span = { GridItemSpan(2) }) { MerchantRow(merchants, onMerchant) }
        }
        item(span = { GridItemSpan(2) }) { HorizontalDivider(Modifier.padding(vertical = 8.dp)) }
        // Checking loading avoids showing the empty message during a load. For example, with
        // loading true and no products, nothing appears below the divider.
        if (recommended.isEmpty() && !loading) item(span = { GridItemSpan(2) }) { EmptyView("暂无商品") }
        // Each cell reads recommended by index, so a tap sends the id of the product in that cell.
        items(recommended.size) { index -> ProductCard(recommended[index]) { onProduct(recommended[index].id) } }
    }
}

@Composable
internal fun MerchantCard(merchant: Merchant, onMerchant: (Long) -> Unit) {
    // The padding comes before clickable, so the start and bottom margins are not part of the tap
    // area.
    Card(Modifier.padding(start = 12.dp, bottom = 8.dp).clickable { onMerchant(merchant.id) }) {
        Column(Modifier.padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A 29dp corner radius on a 58dp box makes the avatar a circle.
            AsyncImage(model = merchant.avatar, contentDescription = merchant.name, modifier = Modifier.size(58.dp).clip(RoundedCornerShape(29.dp)))
            Text(merchant.name, Modifier.padding(top = 6.dp), fontWeight = FontWeight.Medium)
            Text("${merchant.followers} 人关注", color = Color.Gray, fontSize = 11.sp)
            // The score line appears only when experienceScore is non-null. It is rounded to one
            // decimal, so 4.86 shows as 4.9, using the default locale's decimal separator.
            merchant.experienceScore?.let { score -> Text("体验分 ${"%.1f".format(score)}", color = Color(0xFFE93323), fontSize = 11.sp) }
        }
    }
}

// Entry to search and the category list.
@Composable
private fun CategoryEntries(onCategories: () -> Unit) {
    // Clip comes before background and clickable, so both the gray fill and the ripple are
    // rounded. The inner padding comes after clickable, so it stays tappable.
    Row(Modifier.fillMaxWidth().padding(12.dp).clip(RoundedCornerShape(20.dp)).background(Color(0xFFF2F2F2)).clickable(onClick = onCategories).padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Search, null, tint = Color.Gray)
        Text("搜索商品 / 商品分类", Modifier.padding(start = 8.dp), color = Color.Gray)
    }
}

@Composable
private fun MerchantRow(merchants: List<Merchant>, onMerchant: (Long) -> Unit) {
    LazyRow { items(merchants) { MerchantCard(it, onMerchant) } }
}

// Product tile: image, name, price and sales; a tap calls onClick.
@Composable
internal fun ProductCard(product: Product, onClick: () -> Unit) {
    Card(Modifier.padding(6.dp).fillMaxWidth().clickable(onClick = onClick)) {
        AsyncImage(model = product.image, contentDescription = product.name, modifier = Modifier.fillMaxWidth().aspectRatio(1f), contentScale = ContentScale.Crop)
        Column(Modifier.padding(8.dp)) {
            Text(product.name, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Bottom) {
                // weight(1f) lets the price take the remaining width, which pushes the sales count
                // to the right edge.
                Text(money(product.price), Modifier.weight(1f), color = Color(0xFFE93323), fontWeight = FontWeight.Bold)
                Text("已售 ${product.sales}", color = Color.Gray, fontSize = 11.sp)
            }
        }
    }
}
