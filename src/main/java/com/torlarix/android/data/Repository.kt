/*
 * Unwraps ApiEnvelope responses from suspend calls, and throws ApiException for any status other
 * than 200.
 */
package com.torlarix.android.data

class Repository(private val api: ApiService) {
    suspend fun <T> request(call: suspend () -> ApiEnvelope<T>): T {
        val response = call()
        if (response.status != 200) throw ApiException(response.status, response.message)
        // A 200 envelope with null data still fails, reported as status 500.
        return response.data ?: throw ApiException(500, "服务器未返回数据")
    }

    suspend fun requestMessage(call: suspend () -> ApiEnvelope<String>): String {
        val response = call()
        if (response.status != 200) throw ApiException(response.status, response.message)
        return response.message
    }
}
