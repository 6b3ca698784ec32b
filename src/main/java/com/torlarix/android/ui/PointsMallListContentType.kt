package com.torlarix.android.ui

// Maps an item index to the content type of the item at that position.
class PointsMallListContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Looks up the item at this index and may return null; the index must fall within items.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
