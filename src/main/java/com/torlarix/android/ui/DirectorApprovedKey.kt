/*
 * Adapts a per-item key function to lookups by list index; an index outside items throws.
 */
package com.torlarix.android.ui

private class DirectorApprovedKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
