package com.torlarix.android.ui

// Default content type for lazy list items: always null.
private object TaxiPassengerNullContentType : (Any?) -> Nothing? {
    /**
     * Null for every item puts all items under one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
