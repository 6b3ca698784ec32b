package com.torlarix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.remember
import com.torlarix.android.data.WechatPublishRecord
import com.torlarix.android.data.WechatSyncAccount
import com.torlarix.android.data.WechatSyncContent
import com.torlarix.android.data.WechatSyncOverview

// Content block of one item in the content list; looks up the official account
// publish record for the content and the first official account.
@Composable
internal fun WechatContentItemContent(content: WechatSyncContent, viewModel: WechatSyncViewModel, dataState: State<WechatSyncOverview>, loadingState: State<Boolean>) {
  val data = dataState.value
  val loading = loadingState.value
  // Only the first record matching both this content's id and the official account platform is
  // used; null if none.
  val record = data.records.firstOrNull { r -> r.communityId == content.id && r.platform == "official_account" }
  // Not tied to this content: the first official account, or null.
  val account = data.accounts.firstOrNull { account -> account.platform == "official_account" }
  // Not keyed on data, so the lambda is rebuilt only for a new viewModel or content.
  val onPublish: () -> Unit = remember(viewModel, content) { { viewModel.publish(content.id) } }
  WechatContentCard(content, record, account, loading, onPublish)
}

// One content item: its title, the official account publish record, and the publish button,
// enabled once the official account is authorized.
@Composable
private fun WechatContentCard(content: WechatSyncContent, record: WechatPublishRecord?, account: WechatSyncAccount?, loading: Boolean, onPublish: () -> Unit) {
  Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
    Column(Modifier.padding(14.dp)) {
      Text(content.title.ifBlank { content.content.take(40) })
      record?.let { Text(it.errorMessage.ifBlank { it.status }, color = Color.Gray) }
      Button(onClick = onPublish, enabled = !loading && account?.authorized == true) { Text("同步到公众号") }
    }
  }
}
