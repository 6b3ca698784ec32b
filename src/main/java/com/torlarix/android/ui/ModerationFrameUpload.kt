/*
 * Compresses a bitmap to JPEG at quality 72, uploads it as a multipart "file" part through the
 * model's repository, and turns the response's decision into the model's moderation message. A
 * failure sets that message from the exception instead. The bitmap is recycled in every case, so
 * callers must not use it after run.
 */
package com.torlarix.android.ui

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

internal class ModerationFrameUpload(
    private val bitmap: Bitmap,
    private val model: SocialViewModel,
    private val id: Long
) {
    suspend fun run() {
        try {
            runCatching {
                val bytes = ByteArrayOutputStream().use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 72, stream)
                    stream.toByteArray()
                }
                val part = MultipartBody.Part.createFormData(
                    "file",
                    "live-frame.jpg",
                    bytes.toRequestBody("image/jpeg".toMediaType())
                )
                val response = model.repository.request { UploadLiveFrameRequest(model, id, part)() }
                // Only "block", or "suspect" with manual_review exactly true, produce text; any
                // other decision clears the message to null.
                model.moderationMessage.value = when (response["decision"]?.toString()) {
                    "block" -> "直播存在违规内容，平台已断播"
                    "suspect" -> if (response["manual_review"] == true) "直播内容疑似违规，已转人工复核" else null
                    else -> null
                }
            }.onFailure {
                model.moderationMessage.value = it.message ?: "直播审核连接失败"
            }
        } finally {
            bitmap.recycle()
        }
    }
}
