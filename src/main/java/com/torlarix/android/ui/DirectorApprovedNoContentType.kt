/*
 * A content-type function that returns null for every item, so all items share one type.
 */
package com.torlarix.android.ui

private class DirectorApprovedNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
