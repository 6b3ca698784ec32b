/*
 * Returns null for any value, so it fits wherever an item-to-key function is expected.
 */
package com.torlarix.android.ui

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
