/*
 * Turns an item-to-key function into an index-to-key function over the given list.
 */
package com.torlarix.android.ui

internal class LazyItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
