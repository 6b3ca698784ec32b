package com.torlarix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlarix.android.data.SocialNotification

// The user's notifications; unread ones (no read_time) are bold. A tap marks it read and opens its content.
@Composable
fun NotificationsScreen(vm: SocialViewModel, onBack: () -> Unit, onNavigateToContent: (SocialNotification) -> Unit) {
    val notifications by vm.notifications.collectAsState()
    val unread by vm.unreadNotifications.collectAsState()
    val error by vm.error.collectAsState()
    LaunchedEffect(Unit) { vm.loadNotifications() }
    Column {
        AppTopBar("消息通知", onBack) { if (unread > 0) TextButton(onClick = { vm.readAllNotifications() }) { Text("全部已读（$unread）") } }
        ErrorView(error)
        LazyColumn {
            if (notifications.isEmpty()) item { EmptyView("暂无通知") }
            items(notifications, key = { it.id }) { n ->
                Column(Modifier.fillMaxWidth().clickable { if (n.readTime == null) vm.readNotification(n.id); onNavigateToContent(n) }.padding(horizontal = 16.dp, vertical = 12.dp)) {
                    Text(n.title.ifBlank { n.nickname.orEmpty() }, fontWeight = if (n.readTime == null) FontWeight.Bold else FontWeight.Normal)
                    if (n.content.isNotBlank()) Text(n.content, color = Color.Gray, fontSize = 13.sp)
                    n.createdAt?.let { Text(it, color = Color.Gray, fontSize = 12.sp) }
                }
            }
        }
    }
}
