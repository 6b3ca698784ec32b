/*
 * Shows the app's gating dialogs from state owned by AppVersionManager: a privacy consent dialog,
 * then a one-off notice, then an update prompt. Each button hands its action back to the manager,
 * and a dialog stays or goes only as the observed consent flag and the passed-in state change.
 * Consent returns early, but a notice and the update prompt can be on screen together.
 */
package com.torlarix.android.ui

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.DialogProperties
import com.torlarix.android.data.AppUpdateState
import com.torlarix.android.data.AppVersionInfo
import com.torlarix.android.data.AppVersionManager

@Composable
fun AppVersionDialogs(
    manager: AppVersionManager,
    info: AppVersionInfo?,
    state: AppUpdateState,
    activity: Activity
) {
    // Subscribing to the manager's consent flow means a change there recomposes this function and
    // drops the consent dialog.
    val privacyConsentRequired by manager.privacyConsentRequired.collectAsState()

    if (privacyConsentRequired) {
        AlertDialog(
            onDismissRequest = manager::declinePrivacyConsent,
            confirmButton = { TextButton(onClick = manager::acceptPrivacyConsent) { Text("同意并启动") } },
            dismissButton = { TextButton(onClick = manager::declinePrivacyConsent) { Text("暂不使用") } },
            title = { Text("个人信息处理说明") },
            text = {
                Text(
                    "为提供不良人员信息的本地备份、检索、筛选及离线使用功能，本应用会处理您主动录入的姓名、手机号、证件号、归属地、备注以及照片等业务数据。数据默认保存在本机，不会上传到自建服务器。\n\n检查更新时客户端会向版本服务器发送随机匿名设备 ID、应用版本、安装渠道和 Android 版本，用于更新判断与兼容性维护。版本服务器不接收或存储您的业务数据库和照片。\n\n您可以在更新弹窗、系统相册或分享面板中按需提供照片；取消相册权限后仍可通过在线查询结果进行基础操作。显式同意后，应用将进入主流程。"
                )
            }
        )
        // No other dialog is shown until consent is answered.
        return
    }

    // The notice does not return, so the update prompt below can still appear alongside it.
    state.noticeMessage?.let { message ->
        AlertDialog(
            onDismissRequest = manager::consumeNotice,
            confirmButton = { TextButton(onClick = manager::consumeNotice) { Text("知道了") } },
            title = { Text("更新提示") },
            text = { Text(message) }
        )
    }

    // The prompt needs both the flag and non-null info, since its title and notes are read from
    // info.
    if (!state.updateAvailable || info == null) return

    // A forced update removes the dismiss button and blocks back-press and outside-tap dismissal
    // through the properties below.
    val forced = info.forceUpdate
    AlertDialog(
        onDismissRequest = manager::dismiss,
        confirmButton = {
            TextButton(
                enabled = !state.downloading,
                onClick = { manager.downloadAndInstall(activity) }
            ) {
                // The button is disabled while downloading, so a second tap cannot start another
                // download.
                Text(if (state.downloading) "正在更新" else "立即更新")
            }
        },
        dismissButton = if (forced) {
            // With a null dismissButton, AlertDialog shows only the confirm button.
            null
        } else {
            { TextButton(enabled = !state.downloading, onClick = manager::dismiss) { Text("稍后") } }
        },
        title = {
            Text(if (forced) "发现重要版本 v${info.updateVersion}" else "发现新版本 v${info.updateVersion}")
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(info.updateNotes.ifBlank { "修复已知问题，优化使用体验。" })
                if (state.downloading) {
                    // Progress is read as a percentage: 42 gives a bar filled to 0.42. A negative
                    // value shows an indeterminate bar instead.
                    if (state.progress >= 0) {
                        LinearProgressIndicator(
                            progress = { state.progress / 100f },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Text("正在下载 ${state.progress}%")
                    } else {
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        Text("正在下载安装包...")
                    }
                }
                // The error line sits under the progress, and it is shown whether or not a
                // download is running.
                state.errorMessage?.let { Text(it, color = Color.Red) }
                if (forced) {
                    Text("此版本为强制更新，完成后才能继续使用。")
                }
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = !forced && !state.downloading,
            dismissOnClickOutside = !forced && !state.downloading
        )
    )
}
