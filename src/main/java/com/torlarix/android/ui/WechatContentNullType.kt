/*
 * Content-type function giving every item the same null type.
 */
package com.torlarix.android.ui

internal object WechatContentNullType : (Any?) -> Any? {
  override fun invoke(item: Any?): Any?{
    return null
  }
}
