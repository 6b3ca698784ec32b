package com.torlarix.android.ui

import com.torlarix.android.data.Product

/** Maps a grid index to the key of the product at that position. */
class HomeScreenItemKey(
    private val key: (Product) -> Any,
    private val items: List<Product>,
) : (Int) -> Any {
    /**
     * Index must lie within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
