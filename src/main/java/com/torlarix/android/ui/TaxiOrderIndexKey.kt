/*
 * Adapts a per-order key function into one that takes an index into the given list.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.TaxiOrder

private class TaxiOrderIndexKey(
    private val key: (TaxiOrder) -> Any?,
    private val items: List<TaxiOrder>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
