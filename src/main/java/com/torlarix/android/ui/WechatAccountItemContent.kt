/*
 * Renders one account of the list as a card with its name, state message and authorize button. The
 * public composable reads the loading flag and builds the click handler, which asks the view model
 * to authorize the account's platform and passes on the callback that opens authorization; the
 * private card only lays these out.
 */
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
import com.torlarix.android.data.WechatSyncAccount

// Content block of one item in the account list.
@Composable
internal fun WechatAccountItemContent(account: WechatSyncAccount, viewModel: WechatSyncViewModel, openAuthorization: (String) -> Unit, loadingState: State<Boolean>) {
  val loading = loadingState.value
  // Remembered on these three keys so the card keeps one lambda across recompositions until one of
  // them changes.
  val onClick: () -> Unit = remember(account, viewModel, openAuthorization) { { viewModel.authorize(account.platform, openAuthorization) } }
  WechatAccountCard(account, loading, onClick)
}

// One platform account: its name, state and the authorize button.
@Composable
private fun WechatAccountCard(account: WechatSyncAccount, loading: Boolean, onClick: () -> Unit) {
  Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
    Column(Modifier.padding(14.dp)) {
      Text(account.name.ifBlank { account.platform })
      Text(account.message.ifBlank { if (account.authorized) "已授权" else "未授权" }, color = Color.Gray)
      // Enabled only when no load is running and the account is both configured and supported.
      Button(onClick = onClick, enabled = !loading && account.configured && account.supported) { Text(if (account.authorized) "重新授权" else "去授权") }
    }
  }
}
