/*
 * A content-type function that returns null for every item, so all items share one type.
 */
package com.torlarix.android.ui

private class DirectorPendingNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
