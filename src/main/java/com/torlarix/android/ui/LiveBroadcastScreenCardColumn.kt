/*
 * Renders the computer-streaming card: an icon, a heading, hint text, the room's push URL, and a
 * button that copies that URL. The button then reports the copy through streamError, so whatever
 * shows that state displays the confirmation.
 */
package com.torlarix.android.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlarix.android.data.LiveRoom

@Composable
private fun ColumnScope.LiveBroadcastScreenCardColumn(currentRoom: LiveRoom?, context: Context, streamError: MutableState<String?>) {
    Column(Modifier.padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Default.Computer, contentDescription = null, modifier = Modifier.size(54.dp), tint = Color.White)
        Text("使用电脑 OBS 开播", color = Color.White, fontSize = 21.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
        Text("推流地址已自动分配，在电脑 OBS 的设置→直播中粘贴即可。无需在手机上填写。", color = Color(0xFFCCCCCC), modifier = Modifier.padding(vertical = 12.dp))
        // A null room or null pushUrl shows an empty line, and maxLines = 3 limits how far a long
        // URL can grow the card.
        Text(currentRoom?.pushUrl ?: "", color = Color(0xFFFFB3C7), fontSize = 12.sp, maxLines = 3)
        // orEmpty means a missing URL still reaches copyLiveConfig, as an empty string. The
        // confirmation is written to streamError even though it is not a failure.
        TextButton(onClick = { copyLiveConfig(context, currentRoom?.pushUrl.orEmpty()); streamError.value = "电脑推流地址已复制" }) { Text("复制电脑推流地址") }
    }
}
