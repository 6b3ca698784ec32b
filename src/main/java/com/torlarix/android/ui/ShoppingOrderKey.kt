package com.torlarix.android.ui

// Maps a list index to the lazy-list key of the item at that index.
class ShoppingOrderKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * The lazy list needs keys that are unique among items; a duplicate key throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
