/*
 * Streams a content URI's bytes as an OkHttp request body, asking the resolver again on each
 * length query and each write.
 */
package com.torlarix.android.ui

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

private class UriRequestBody(
    private val mimeType: MediaType,
    private val resolver: ContentResolver,
    private val uri: Uri
) : RequestBody() {
    override fun contentType(): MediaType = mimeType
    /**
     * A missing descriptor gives -1, which OkHttp reads as unknown length.
     */
    override fun contentLength(): Long =
        resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
    override fun writeTo(sink: BufferedSink) {
        val stream = resolver.openInputStream(uri) ?: throw IllegalArgumentException("无法读取所选文件")
        stream.source().use { sink.writeAll(it) }
    }
}
