/*
 * Key function that ignores its argument and always returns null.
 */
package com.torlarix.android.ui

val DefaultItemKey: (Any?) -> Any? = { null }
