package com.torlarix.android.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pedro.library.generic.GenericStream
import com.torlarix.android.data.LiveRoom

// Main live button: copies the OBS config in computer mode, otherwise asks for permissions,
// screen capture (game mode), or starts/stops the local stream.
private fun handleLiveAction(mode: String, context: Context, room: LiveRoom?, permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>, projectionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>, manager: MediaProjectionManager, model: SocialViewModel, roomId: Long, scope: ColumnScope, status: MutableState<String>, permissionsGranted: MutableState<Boolean>, projection: MutableState<MediaProjection?>, liveStream: MutableState<GenericStream?>, isLive: MutableState<Boolean>) {
    // Branch order matters: computer mode never asks for permissions, and game mode only needs
    // screen capture once camera and audio are granted. A null room copies an empty URL.
    if (mode == "computer") {
        val streamUrl = room?.pushUrl.orEmpty(); copyLiveConfig(context, streamUrl); status.value = "已复制，请在电脑 OBS 中开始推流"
    } else if (!permissionsGranted.value) {
        permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
    } else if (mode == "game" && projection.value == null) {
        projectionLauncher.launch(manager.createScreenCaptureIntent())
    } else {
        val stream = liveStream.value
        // A null stream means the encoder isn't built yet; nothing is queued, so the user must tap
        // again.
        if (stream == null) {
            status.value = "直播编码器正在准备，请稍候"
        } else if (stream.isStreaming) {
            // Stopping clears the local flag and reports the room as not live; starting sets
            // neither here.
            stream.stopStream(); isLive.value = false; model.changeLiveStatus(roomId, false)
        } else {
            val url = room?.pushUrl
            if (url.isNullOrBlank()) {
                status.value = "推流地址尚未生成，请稍后重试"
            } else runCatching { stream.startStream(url) }.onFailure {
                status.value = "无法启动推流：${it.message ?: "请检查设备编码能力"}"
            }
        }
    }
}

private fun showProductPanel(model: SocialViewModel, sheet: MutableState<String?>) {
    sheet.value = "products"
    model.loadLiveProductOptions()
}

private fun dismissModerationMessage(model: SocialViewModel, sheet: MutableState<String?>) {
    // Clears both the sheet and the message so the dialog doesn't reappear.
    sheet.value = null
    model.moderationMessage.value = null
}

@Composable
private fun LiveTool(label: String, vector: ImageVector, onClick: () -> Unit) {
    Column(Modifier.width(66.dp).clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(vector, label, modifier = Modifier.size(29.dp), tint = Color.White)
        Text(label, color = Color.White, fontSize = 11.sp, maxLines = 1, modifier = Modifier.padding(top = 5.dp))
    }
}

@Composable private fun LiveInputDialog(title: String, initial: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // Keyed on initial, so the edited text resets whenever the caller passes a new initial value;
    // otherwise it survives recomposition.
    var value by remember(initial) { mutableStateOf(initial) }
    // Only the intro title gets four lines; the saved value is trimmed.
    AlertDialog(onDismissRequest = onDismiss, title = { Text(title) }, text = { OutlinedTextField(value, { value = it }, Modifier.fillMaxWidth(), maxLines = if (title == "直播间介绍") 4 else 1) }, confirmButton = { TextButton({ onSave(value.trim()) }) { Text("保存") } }, dismissButton = { TextButton(onDismiss) { Text("取消") } })
}
