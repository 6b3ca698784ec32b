package com.torlarix.android.ui

// Maps a list index to the content type of the item at that index.
class ShoppingOrderContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Items with equal content types can reuse each other's compositions; null is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
