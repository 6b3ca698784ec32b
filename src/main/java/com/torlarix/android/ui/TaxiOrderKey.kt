package com.torlarix.android.ui

// Maps a list index to the lazy-list key of the item at that index.
class TaxiOrderKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Keys must be unique across items; the lazy list throws on duplicates.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
