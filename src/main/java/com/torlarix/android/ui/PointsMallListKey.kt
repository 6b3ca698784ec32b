package com.torlarix.android.ui

// Maps an item index to the key of the item at that position.
class PointsMallListKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * Looks up the item at this index; the index must fall within items.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
