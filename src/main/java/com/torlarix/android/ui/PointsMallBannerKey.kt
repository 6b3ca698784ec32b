package com.torlarix.android.ui

// Maps an item index to the key of the item at that position.
class PointsMallBannerKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * The index must fall within items; otherwise get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
