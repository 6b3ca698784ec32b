package com.torlarix.android.ui

import kotlin.jvm.functions.Function1

/**
 * Returns null for every item, so all content items share one type.
 */
internal object WechatContentNullType: Function1<Any?, Any?>{
  override fun invoke(item: Any?): Any?{
    return null
  }
}
