package com.torlarix.android.ui

// Maps a list index to the content type of the item at that index.
internal class WechatAccountItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>): (Int) -> Any? {
  /**
   * Index must lie within items; a null result means no content type.
   */
  override fun invoke(index: Int): Any?{
    return contentType(items[index])
  }
}
