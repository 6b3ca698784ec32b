/*
 * Builds a points-mall screen in Compose. It collects five state flows from the view model, starts
 * a load once, and renders a two-column grid. The grid's rows come from pointsMallGridContent,
 * which reads the State holders passed down to it. Product cells are drawn by PointsProductCard,
 * which shows points, an optional cash part and stock.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.GroupData
import com.torlarix.android.data.Product

@Composable
fun PointsMallScreen(viewModel: PointsViewModel, onBack: () -> Unit) {
    // The State holders themselves are passed down rather than their values, so the grid content
    // reads .value when it builds its rows.
    val banners = viewModel.banners.collectAsState()
    val districts = viewModel.districts.collectAsState()
    val products = viewModel.products.collectAsState()
    val loading = viewModel.loading.collectAsState()
    val error = viewModel.error.collectAsState()

    // Keyed on Unit, so recomposition does not relaunch it; load runs again only when the screen
    // leaves and re-enters composition.
    LaunchedEffect(Unit) { viewModel.load() }

    // Two fixed columns let products sit in pairs, while every other row spans both columns.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.background(Color(0xFFFFF7F2)),
        content = PointsMallGridContent(onBack, banners, districts, products, loading, error)
    )
}

// The grid's rows over the screen's states (PointsMallGridContent hands them over).
internal fun pointsMallGridContent(onBack: () -> Unit, banners: State<List<GroupData>>, districts: State<List<GroupData>>, products: State<List<Product>>, loading: State<Boolean>, error: State<String?>, scope: LazyGridScope) = with(scope) {
    item(span = { GridItemSpan(2) }) { PointsMallTopBarItem(onBack).Content() }
    // The error item is added whatever the error value is, null included.
    item(span = { GridItemSpan(2) }) { PointsMallErrorItem(error).Content() }
    if (banners.value.isNotEmpty()) item(span = { GridItemSpan(2) }) { PointsMallBannerRow(banners).Content() }
    // The district row gets an empty trailing lambda, so nothing is passed for it to run.
    if (districts.value.isNotEmpty()) item(span = { GridItemSpan(2) }) { GroupRow(districts.value) {} }
    item(span = { GridItemSpan(2) }) { SectionTitle("积分商品") }
    // The empty message needs both conditions: with no products while loading is true, nothing
    // appears here until loading ends.
    if (products.value.isEmpty() && !loading.value) item(span = { GridItemSpan(2) }) { EmptyView("暂无积分商品") }
    // Each product fills one cell, so an odd count leaves the last row half filled.
    items(products.value) { PointsProductCard(it) }
    item(span = { GridItemSpan(2) }) { Spacer(Modifier.height(24.dp)) }
}

@Composable
private fun PointsProductCard(product: Product) {
    Card(modifier = Modifier.padding(8.dp), shape = RoundedCornerShape(14.dp)) {
        Column {
            AsyncImage(
                model = product.image,
                contentDescription = product.name,
                modifier = Modifier.fillMaxWidth().height(180.dp),
                contentScale = ContentScale.Crop,
            )
            Column(modifier = Modifier.padding(12.dp)) {
                Text(product.name, fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.Bottom) {
                    // Points come from originalPrice, with the fraction dropped by toInt, so 99.9
                    // shows as 99.
                    Text("${product.originalPrice.toInt()} 积分", color = Color(0xFFE93323), fontWeight = FontWeight.Bold)
                    // The cash part is shown only for a positive price; zero or a negative price
                    // shows points alone.
                    if (product.price > 0) Text("  + ${money(product.price)}", color = Color(0xFFE93323), fontSize = 12.sp)
                }
                // Any stock of zero or below, negatives included, shows the second label instead
                // of a count.
                Text(if (product.stock > 0) "库存 ${product.stock}" else "已兑完", modifier = Modifier.padding(top = 5.dp), fontSize = 12.sp, color = Color.Gray)
            }
        }
    }
}
