/*
 * Rewrites each HTTP response body before callers parse it. Non-JSON bodies become a JSON error
 * object with a status and message, and plain JSON passes through. Bodies flagged "encode" have
 * their "data" field Base64-decoded and raw-inflated into the new body. A decode or inflate
 * failure falls back to the original text.
 */
package com.torlarix.android.data

import android.util.Base64
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

class EncodedResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body ?: return response
        val mediaType = body.contentType()
        // string() consumes the body, so every return path below rebuilds the response with a new
        // body.
        val raw = body.string()
        val outer = runCatching { JSONObject(raw) }.getOrNull()
        if (outer == null) {
            // Error codes pass through unchanged; a non-JSON 2xx or 3xx reply, such as HTML with
            // 200, is reported as 502.
            val status = if (response.code >= 400) response.code else 502
            val message = if (response.code == 200) {
                "API 返回了网页而非数据，请检查 Nginx 代理路径和 Java 服务"
            } else {
                "Java API 暂时不可用（HTTP ${response.code}），请稍后重试"
            }
            val fallback = JSONObject()
                .put("status", status)
                .put("message", message)
                .toString()
            return response.newBuilder()
                .header("Content-Type", "application/json; charset=utf-8")
                .body(fallback.toResponseBody(null))
                .build()
        }
        // A missing or false "encode" flag returns the text unchanged with its original media
        // type.
        if (!outer.optBoolean("encode")) {
            return response.newBuilder().body(raw.toResponseBody(mediaType)).build()
        }

        // Encoded payloads carry raw-deflated, Base64-encoded JSON in "data"
        val encoded = outer.getString("data")
        val compressed = runCatching {
            Base64.decode(encoded, Base64.DEFAULT)
        }.getOrNull() ?: return response.newBuilder().body(raw.toResponseBody(mediaType)).build()
        // nowrap=true expects raw deflate, with no zlib header or checksum. The stream does not end
        // an inflater passed in, so it is ended here.
        val inflater = Inflater(true)
        val decoded = runCatching {
            InflaterInputStream(compressed.inputStream(), inflater)
                .bufferedReader()
                .use { it.readText() }
        }.also { inflater.end() }.getOrNull() ?: return response.newBuilder().body(raw.toResponseBody(mediaType)).build()

        // The decoded text replaces the whole envelope, so callers see the inner JSON and not the
        // outer fields.
        return response.newBuilder()
            .body(decoded.toResponseBody(mediaType))
            .build()
    }
}
