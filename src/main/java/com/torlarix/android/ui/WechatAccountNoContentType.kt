package com.torlarix.android.ui

// Default content type for list items: none.
private class WechatAccountNoContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
