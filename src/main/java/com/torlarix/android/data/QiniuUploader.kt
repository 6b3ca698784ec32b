/*
 * Sends one file to the upload address named in a QiniuCredential, as a multipart form with the
 * token and key placed before the file part. The call blocks until the reply arrives, and on any
 * success status it returns the credential's fileUrl without reading the response body.
 */
package com.torlarix.android.data

import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class QiniuUploader {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    fun upload(credential: QiniuCredential, file: MultipartBody.Part): String {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("token", credential.token)
            .addFormDataPart("key", credential.key)
            .addPart(file)
            .build()

        val request = Request.Builder()
            .url(credential.uploadUrl)
            .post(body)
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                val message = response.body?.string().orEmpty()
                // A non-JSON body or a missing error key leaves this empty, so the thrown message
                // then stops after the status code.
                val errorText = runCatching { JSONObject(message).optString("error") }.getOrDefault("")
                error("七牛云上传失败（${response.code}）${if (errorText.isNotBlank()) "：$errorText" else ""}")
            }
            return credential.fileUrl
        }
    }
}
