package com.torlarix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.torlarix.android.data.LiveRoom

// Dialog composables of the live broadcast screen: a choice dialog that lists labelled
// options, and an interaction dialog with comment and like switches.
@Composable
private fun LiveChoiceDialog(
    title: String,
    choices: List<Pair<String, String>>,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
) {
    // With no confirm action, choosing an option leaves closing the dialog to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        title = { Text(title) },
        text = {
            Column(
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the first element of each pair reaches onSelect. The second is the visible
                // label.
                choices.forEach { choice ->
                    TextButton(
                        onClick = { onSelect(choice.first) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(choice.second)
                    }
                }
            }
        },
    )
}

/**
 * Each press reports a setting key and its new 0/1 value through onSave. The labels change only
 * when the caller passes an updated room.
 */
@Composable
private fun LiveInteractionDialog(
    room: LiveRoom?,
    onDismiss: () -> Unit,
    onSave: (String, Int) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        title = { Text("评论点赞设置") },
        text = {
            Column(
                horizontalAlignment = Alignment.Start,
            ) {
                // A null room or any flag value other than 1 counts as off, so pressing sends 1.
                // Only a value of exactly 1 sends 0.
                TextButton(
                    onClick = { onSave("comments_enabled", if (room?.commentsEnabled == 1) 0 else 1) },
                ) {
                    // The label tests the same condition as the click, so it names the change that
                    // pressing will make.
                    Text(if (room?.commentsEnabled == 1) "关闭评论" else "开启评论")
                }
                TextButton(
                    onClick = { onSave("likes_enabled", if (room?.likesEnabled == 1) 0 else 1) },
                ) {
                    Text(if (room?.likesEnabled == 1) "关闭点赞" else "开启点赞")
                }
                Text(
                    text = "设置立即生效，观看端会同步遵守评论和点赞权限。",
                    color = Color.Gray,
                    fontSize = 12.sp,
                )
            }
        },
    )
}
