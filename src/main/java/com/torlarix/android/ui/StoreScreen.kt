/*
 * Shows one merchant's storefront as a two-column grid, recomposing whenever the merchant, product
 * list or error flows in the view model emit, and asks the view model to load the given merchant.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

@Composable
fun StoreScreen(merchantId: Long, viewModel: ShopViewModel, onBack: () -> Unit, onProduct: (Long) -> Unit) {
    val merchant by viewModel.merchant.collectAsState(); val merchantProducts by viewModel.merchantProducts.collectAsState(); val error by viewModel.error.collectAsState()
    // Keyed on merchantId, so loading reruns only when the id changes, not on each recomposition.
    LaunchedEffect(merchantId) { viewModel.loadMerchant(merchantId) }
    LazyVerticalGrid(GridCells.Fixed(2)) {
        // Header rows span both columns; each product in the grid takes one cell.
        item(span = { GridItemSpan(2) }) { AppTopBar("店铺首页", onBack) }
        item(span = { GridItemSpan(2) }) { ErrorView(error) }
        // The card appears only after the merchant is non-null, and its click does nothing.
        merchant?.let { m -> item(span = { GridItemSpan(2) }) { MerchantCard(m) {} } }
        item(span = { GridItemSpan(2) }) { SectionTitle("全部商品") }
        if (merchantProducts.isEmpty()) item(span = { GridItemSpan(2) }) { EmptyView("暂无商品") }
        items(merchantProducts) { p -> ProductCard(p) { onProduct(p.id) } }
    }
}
