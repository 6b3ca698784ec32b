package com.torlarix.android.ui

import com.torlarix.android.data.Product

/** Maps a grid index to the content type of the product at that position. */
class HomeScreenItemContentType(
    private val contentType: (Product) -> Any?,
    private val items: List<Product>,
) : (Int) -> Any? {
    /**
     * A null result is allowed; equal results let the grid reuse compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
