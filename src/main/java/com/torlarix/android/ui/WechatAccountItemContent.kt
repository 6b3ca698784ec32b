package com.torlarix.android.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.torlarix.android.data.WechatSyncAccount

// Content block of one item in the account list.
@androidx.compose.runtime.Composable
private fun WechatAccountItemContent(account: WechatSyncAccount, viewModel: WechatSyncViewModel, openAuthorization: (String) -> Unit, loadingState: State<Boolean>) {
  // Reading the state here makes this item recompose when loading changes.
  val loading = loadingState.value
  // Keyed on account, viewModel and openAuthorization, so the card keeps the same click lambda
  // until one of them changes.
  val onClick: () -> Unit = remember(account, viewModel, openAuthorization) { { viewModel.authorize(account, openAuthorization) } }
  WechatAccountCard(account, loading, onClick)
}
