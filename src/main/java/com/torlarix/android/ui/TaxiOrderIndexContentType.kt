/*
 * Adapts a per-order content-type function into one that takes an index into a fixed list.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.TaxiOrder

private class TaxiOrderIndexContentType(
    private val contentType: (TaxiOrder) -> Any?,
    private val items: List<TaxiOrder>
) : (Int) -> Any? {
    /**
     * The index must be within the bounds of items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
