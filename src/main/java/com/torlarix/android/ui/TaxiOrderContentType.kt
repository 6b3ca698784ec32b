package com.torlarix.android.ui

// Maps a list index to the content type of the item at that index.
class TaxiOrderContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Equal content types let the lazy list reuse compositions between items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
