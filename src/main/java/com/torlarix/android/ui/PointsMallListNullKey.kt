package com.torlarix.android.ui

// Default content type for list items: always null.
object PointsMallListNullKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
