/*
 * Wraps one call that uploads a multipart frame for a room id and returns the raw response map.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import okhttp3.MultipartBody

internal class UploadLiveFrameRequest(
    private val model: SocialViewModel,
    private val id: Long,
    private val part: MultipartBody.Part
) {
    suspend operator fun invoke(): ApiEnvelope<Map<String, Any>> = model.api.uploadLiveFrame(id, part)
}
