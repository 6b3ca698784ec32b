/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.torlarix.android.ui

val DefaultItemContentType: (Any?) -> Any? = { null }
