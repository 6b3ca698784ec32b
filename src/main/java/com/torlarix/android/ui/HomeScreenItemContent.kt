package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.torlarix.android.data.Product

/** Renders the product card for a grid index; clicking it reports the product. */
class HomeScreenItemContent(
    private val items: List<Product>,
    private val onProduct: (Product) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        scope.apply {
            val product = items[index]
            // The click lambda captures this product, so a click reports the item that was
            // rendered.
            ProductCard(product = product, onClick = { onProduct(product) })
        }
    }
}
