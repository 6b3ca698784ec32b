package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.torlarix.android.data.Product

/** Maps a grid index to the span of the product at that position. */
class HomeScreenItemSpan(
    private val span: LazyGridItemSpanScope.(Product) -> GridItemSpan,
    private val items: List<Product>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Runs span with the grid's scope as receiver, so it can read maxLineSpan to size full-width
     * items.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(items[index])
}
