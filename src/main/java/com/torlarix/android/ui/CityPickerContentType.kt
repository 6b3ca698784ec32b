/*
 * Adapts a per-item content-type function to index lookups by position in items.
 */
package com.torlarix.android.ui

class CityPickerContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
