/*
 * Adapts a per-item content-type function to lookups by list index; an index outside items throws.
 */
package com.torlarix.android.ui

private class DirectorApprovedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
