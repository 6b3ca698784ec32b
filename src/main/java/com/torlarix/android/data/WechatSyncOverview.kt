/*
 * Bundles accounts, content items and publish records into one object, and each list defaults to
 * empty.
 */
package com.torlarix.android.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class WechatSyncOverview(
    val accounts: List<WechatSyncAccount> = emptyList(),
    val contents: List<WechatSyncContent> = emptyList(),
    val records: List<WechatPublishRecord> = emptyList()
)
