package com.torlarix.android.ui

// Default content type for list items: always null.
object PointsMallListNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
