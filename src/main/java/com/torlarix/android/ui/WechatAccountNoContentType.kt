package com.torlarix.android.ui

import kotlin.jvm.functions.Function1

// Default content type for list items: none.
private class WechatAccountNoContentType : Function1<Any?, Any?> { override fun invoke(item: Any?): Any? = null }
