package com.torlarix.android.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.torlarix.android.data.WechatSyncContent

// Content block of one item in the content list; looks up the official account
// publish record for the content and the first official account.
@androidx.compose.runtime.Composable
private fun WechatContentItemContent(content: WechatSyncContent, viewModel: WechatSyncViewModel, dataState: State<WechatSyncDataState>, loadingState: State<Boolean>) {
  val data = dataState.value
  val loading = loadingState.value
  // Only the first record matching both this content's id and the official account platform is
  // used; null if none.
  val record = data.records.firstOrNull { r -> r.communityId == content.id && r.platform == "official_account" }
  // Not tied to this content: the first official account, or null.
  val account = data.accounts.firstOrNull { account -> account.platform == "official_account" }
  // Not keyed on data, so the lambda is rebuilt only for a new viewModel or content.
  val onPublish: () -> Unit = remember(viewModel, content) { { viewModel.publish(content) } }
  WechatContentCard(content, record, account, loading, onPublish)
}
