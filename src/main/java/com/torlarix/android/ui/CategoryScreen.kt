/*
 * Renders a category browsing screen with a search field, a horizontal row of category filter
 * chips and a two-column product grid. The keyword and selected category id are local remembered
 * state, while categories, products, loading and error are collected from ShopViewModel flows.
 * Each search or chip tap passes the current keyword and category id to viewModel.loadCategories,
 * and the grid redraws from whatever the products flow then emits.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CategoryScreen(viewModel: ShopViewModel, onProduct: (Long) -> Unit, onBack: () -> Unit) {
    val categories by viewModel.categories.collectAsState(); val products by viewModel.products.collectAsState()
    val loading by viewModel.loading.collectAsState(); val error by viewModel.error.collectAsState()
    var keyword by remember { mutableStateOf("") }
    // Null means no category is chosen, which is what highlights the first chip.
    var selectedCategory by remember { mutableStateOf<Long?>(null) }
    // Keyed on Unit, so the initial argument-less load runs once on entering composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.loadCategories() }
    Column {
        AppTopBar("商品分类", onBack)
        // Typing only updates local state; a request is sent only when the trailing button is
        // pressed.
        OutlinedTextField(keyword, { keyword = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp), placeholder = { Text("搜索商品") }, leadingIcon = { Icon(Icons.Default.Search, null) }, trailingIcon = { Button({ viewModel.loadCategories(keyword, selectedCategory) }) { Text("搜索") } }, singleLine = true, shape = RoundedCornerShape(24.dp))
        LazyRow(Modifier.padding(vertical = 8.dp)) {
            // Clears the selection and loads with the keyword alone, dropping the category
            // argument.
            item { FilterChip(selectedCategory == null, { selectedCategory = null; viewModel.loadCategories(keyword) }, { Text("全部") }, Modifier.padding(horizontal = 4.dp)) }
            // The id is stored before loading, so the highlighted chip matches the request.
            items(categories) { category -> FilterChip(selectedCategory == category.id, { selectedCategory = category.id; viewModel.loadCategories(keyword, category.id) }, { Text(category.name) }, Modifier.padding(horizontal = 4.dp)) }
        }
        ErrorView(error)
        LazyVerticalGrid(GridCells.Fixed(2)) {
            // The placeholder is suppressed while loading, so an empty list mid-request shows
            // nothing; it spans both grid columns.
            if (products.isEmpty() && !loading) item(span = { GridItemSpan(2) }) { EmptyView("暂无商品") }
            items(products) { product -> ProductCard(product) { onProduct(product.id) } }
        }
    }
}
