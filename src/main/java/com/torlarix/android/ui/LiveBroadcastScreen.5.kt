package com.torlarix.android.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.torlarix.android.data.LiveRoom
import com.torlarix.android.data.Product
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

@Composable
private fun LiveProductDialog(
    roomId: Long,
    room: LiveRoom?,
    options: List<Product>,
    viewModel: SocialViewModel,
    onDismiss: () -> Unit,
    onReload: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("关闭") }
        },
        title = { Text("小黄车商品") },
        text = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 460.dp)
            ) {
                item {
                    Text("已挂车 ${(room?.products ?: emptyList()).size} 件")
                }
                // Products already attached to the room
                items(room?.products ?: emptyList()) { product ->
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(product.title, modifier = Modifier.weight(1f))
                        TextButton(onClick = { viewModel.setLiveRoomProduct(roomId, product.id, false) }) {
                            Text("移除")
                        }
                    }
                }
                item {
                    TextButton(onClick = onReload) { Text("刷新商品库") }
                }
                // This message appears only when the library is empty. When every library product
                // is already attached, the filtered list below is empty and nothing is shown. With
                // a null room, no product counts as attached, so every option is listed.
                if (options.isEmpty()) {
                    item { Text("商品库暂无商品") }
                }
                // Library products not yet attached to the room
                items(options.filter { product -> !(room?.products?.any { it.id == product.id } ?: false) }) { product ->
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(product.title, modifier = Modifier.weight(1f))
                        TextButton(onClick = { viewModel.setLiveRoomProduct(roomId, product.id, true) }) {
                            Text("挂车")
                        }
                    }
                }
            }
        }
    )
}
/**
 * Returns width, height and bitrate in bits per second. Any key other than "sd" or "fhd",
 * including an empty one, falls back to 720p at 2.5 Mbps.
 */
private fun videoQuality(quality: String): Triple<Int, Int, Int> = when (quality) {
    "sd" -> Triple(854, 480, 1_200_000)   // 标清
    "fhd" -> Triple(1920, 1080, 5_000_000) // 超清
    else -> Triple(1280, 720, 2_500_000)   // 高清（默认）
}

/**
 * Uses the same keys and fallback as videoQuality, so the label matches the resolution actually
 * used.
 */
private fun qualityLabel(quality: String): String = when (quality) {
    "sd" -> "标清"
    "fhd" -> "超清"
    else -> "高清"
}

internal fun copyLiveConfig(context: Context, pushUrl: String) {
    context.getSystemService(ClipboardManager::class.java)
        .setPrimaryClip(ClipData.newPlainText("示例电脑直播推流地址", pushUrl))
}

private suspend fun captureLiveFrame(view: SurfaceView): Bitmap? = suspendCancellableCoroutine { cont ->
    if (view.width <= 0 || view.height <= 0) {
        cont.resume(null)
        return@suspendCancellableCoroutine
    }
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    PixelCopy.request(
        view,
        bitmap,
        { result -> cont.resume(if (result == android.view.PixelCopy.SUCCESS) bitmap else null) },
        Handler(Looper.getMainLooper()),
    )
}

/**
 * Broadcasting needs both the camera and the microphone, so one grant alone returns false.
 */
private fun hasBroadcastPermissions(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
