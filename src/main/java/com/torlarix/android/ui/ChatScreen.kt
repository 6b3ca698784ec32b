package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ChatScreen(
  viewModel: ChatViewModel,
  isLoggedIn: Boolean,
  onLogin: () -> Unit,
) {
  val conversations = viewModel.conversations.collectAsState().value
  val messages = viewModel.messages.collectAsState().value
  val activeMerchant = viewModel.activeMerchant.collectAsState().value
  val chatTitle = viewModel.chatTitle.collectAsState().value
  val error = viewModel.error.collectAsState().value
  var inputText by remember { mutableStateOf("") }

  // Keyed on isLoggedIn, so conversations load on first login and again after any logout and
  // re-login.
  LaunchedEffect(isLoggedIn) {
    if (isLoggedIn) {
      viewModel.loadConversations()
    }
  }

  if (!isLoggedIn) {
    Column {
      AppTopBar("\u6d88\u606f")
      EmptyView(
        "\u767b\u5f55\u540e\u5373\u53ef\u67e5\u770b\u6d88\u606f\u5e76\u8054\u7cfb\u5ba2\u670d",
        "\u7acb\u5373\u767b\u5f55",
        onLogin,
      )
    }
    return
  }

  Column(Modifier.fillMaxSize()) {
    // The back action exists only while a conversation is open. Remembering it keeps one lambda
    // instance across recompositions.
    val onBackAction = if (activeMerchant != null) {
      remember(viewModel) {
        { viewModel.closeConversation() }
      }
    } else null

    AppTopBar(chatTitle, onBackAction)
    ErrorView(error)

    if (activeMerchant == null) {
      LazyColumn {
        if (conversations.isEmpty()) {
          item {
            NoConversationsHint()
          }
        }
        items(conversations.size) { index ->
          ConversationItem(conversations, index, viewModel)
        }
        item {
          LoginPrompt(viewModel)
        }
      }
    } else {
      // Weight 1 lets the message list take the leftover height, keeping the input row at the
      // bottom.
      LazyColumn(Modifier.weight(1f).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (messages.isEmpty()) {
          item {
            NoMessagesHint()
          }
        }
        items(messages.size) { index ->
          MessageItem(messages, index)
        }
      }

      Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
          value = inputText,
          // Input is capped at 200 characters
          onValueChange = remember { { if (it.length <= 200) inputText = it } },
          Modifier.weight(1f),
          label = { MessageInputLabel() },
        )
        Button(
          onClick = remember(viewModel) {
            {
              // Blank input is ignored. Trimmed text is sent and the field is cleared only after
              // send is called.
              if (inputText.isNotBlank()) {
                viewModel.send(inputText.trim())
                inputText = ""
              }
            }
          },
          Modifier.padding(start = 8.dp),
        ) {
          SendButtonLabel()
        }
      }
    }
  }
}
