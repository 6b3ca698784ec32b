/*
 * Adapts a per-item content-type function into an index-based one by looking up items[index].
 */
package com.torlarix.android.ui

internal class LazyItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
