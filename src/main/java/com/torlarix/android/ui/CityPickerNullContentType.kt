package com.torlarix.android.ui

// Default per-item value: yields null for every item.
object CityPickerNullContentType : (Any?) -> Any? {
    /**
     * Its type fits CityPickerContentType, giving every item the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
