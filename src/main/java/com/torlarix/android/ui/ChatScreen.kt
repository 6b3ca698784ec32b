/*
 * Renders the chat feature from ChatViewModel state in one of three layouts: a login prompt, the
 * conversation list, or an open conversation with a message input. It collects the view model's
 * flows at the top, so each emission recomposes the screen. It requests the conversation list once
 * the user is logged in. The list or chat layout is chosen only by whether activeMerchant is null.
 * The private composables draw single rows from a list and an index, and pass taps back to the
 * view model.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.ChatConversation
import com.torlarix.android.data.ChatMessage

@Composable
fun ChatScreen(
  viewModel: ChatViewModel,
  isLoggedIn: Boolean,
  onLogin: () -> Unit,
) {
  // Each collected value is a snapshot of the flow's current state, so the branch below follows
  // activeMerchant as soon as the view model changes it.
  val conversations = viewModel.conversations.collectAsState().value
  val messages = viewModel.messages.collectAsState().value
  val activeMerchant = viewModel.activeMerchant.collectAsState().value
  val chatTitle = viewModel.chatTitle.collectAsState().value
  val error = viewModel.error.collectAsState().value
  // This is remembered at screen level rather than inside the chat branch, so an unsent draft
  // stays when a conversation is closed and another is opened.
  var inputText by remember { mutableStateOf("") }

  // Keyed on isLoggedIn, the effect runs on first composition and again only when the flag
  // changes, so conversations load after a false-to-true login.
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
    // The state reads and remember above run before this return in both branches, so the call
    // order at the start of the function does not change when the user logs in or out.
    return
  }

  Column(Modifier.fillMaxSize()) {
    // A back action exists only while a conversation is open; remembering it per viewModel keeps
    // the same lambda across recompositions.
    val onBackAction = if (activeMerchant != null) {
      remember(viewModel) {
        { viewModel.closeConversation() }
      }
    } else null

    AppTopBar(chatTitle, onBackAction)
    ErrorView(error)

    if (activeMerchant == null) {
      LazyColumn {
        // The hint is only prepended, and the platform service button is appended in every case,
        // so an empty list still offers that entry point.
        if (conversations.isEmpty()) {
          item {
            NoConversationsHint()
          }
        }
        items(conversations.size) { index ->
          ConversationItem(conversations, index, viewModel)
        }
        item {
          PlatformServiceButton(viewModel)
        }
      }
    } else {
      // weight(1f) makes the message list take the remaining height, which keeps the input row
      // pinned below it.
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
        // A change longer than 200 characters, such as a long paste, is dropped whole rather than
        // truncated, and the previous text stays.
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
              // The remembered lambda reads inputText through the state delegate when clicked, so
              // it sees the current text. Whitespace-only input does nothing; otherwise the
              // trimmed text is sent and the field is cleared.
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

@Composable
private fun NoConversationsHint() {
  Text("\u6682\u65e0\u4f1a\u8bdd", Modifier.fillMaxWidth().padding(24.dp), color = Color.Gray)
}

// Tapping a conversation opens its history.
@Composable
private fun ConversationItem(list: List<ChatConversation>, index: Int, viewModel: ChatViewModel) {
  val item = list[index]
  Row(Modifier.fillMaxWidth().clickable { viewModel.openConversation(item) }.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
    // The image source falls back from merchant to service to generic avatar, and the light gray
    // circle behind it fills the space.
    AsyncImage(model = item.merchantAvatar ?: item.serviceAvatar ?: item.avatar, contentDescription = null, modifier = Modifier.size(44.dp).clip(CircleShape).background(Color.LightGray), contentScale = ContentScale.Crop)
    Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
      // The title uses the same merchant, then service, then nickname order and ends in a fixed
      // label, so it is never null.
      Text(item.merchantName ?: item.serviceName ?: item.nickname ?: "\u5ba2\u670d", fontWeight = FontWeight.Bold, maxLines = 1)
      Text(item.lastMessage.orEmpty(), color = Color.Gray, fontSize = 13.sp, maxLines = 1)
    }
    // The badge appears only for a positive unread count, so zero or negative values hide it.
    if (item.userUnread > 0) Text("${item.userUnread}", color = Color.White, fontSize = 12.sp, modifier = Modifier.background(Color(0xFFE93323), CircleShape).padding(horizontal = 7.dp, vertical = 2.dp))
  }
}

// Below the conversation list: opens the platform's customer service.
@Composable
private fun PlatformServiceButton(viewModel: ChatViewModel) {
  TextButton(onClick = { viewModel.startPlatformChat() }, modifier = Modifier.fillMaxWidth()) { Text("\u8054\u7cfb\u5e73\u53f0\u5ba2\u670d") }
}

@Composable
private fun NoMessagesHint() {
  Text("\u6682\u65e0\u6d88\u606f\uff0c\u53d1\u9001\u7b2c\u4e00\u6761\u5427", Modifier.fillMaxWidth(), color = Color.Gray)
}

// send_type 0 is the user's own message (right), other values the service's (left).
@Composable
private fun MessageItem(list: List<ChatMessage>, index: Int) {
  val message = list[index]
  // Any sendType other than 0, not only 1, counts as the other side and is aligned to the start.
  val mine = message.sendType == 0
  Box(Modifier.fillMaxWidth(), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
    Column(horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
      // The sender name is shown only above the other side's messages, and only when it is
      // present.
      if (!mine && message.serviceName != null) Text(message.serviceName, color = Color.Gray, fontSize = 12.sp)
      Text(message.msn, Modifier.clip(RoundedCornerShape(10.dp)).background(if (mine) Color(0xFFFFE0E6) else Color(0xFFF0F0F0)).padding(horizontal = 12.dp, vertical = 8.dp))
    }
  }
}

@Composable
private fun MessageInputLabel() {
  Text("\u8f93\u5165\u6d88\u606f")
}

@Composable
private fun SendButtonLabel() {
  Text("\u53d1\u9001")
}
