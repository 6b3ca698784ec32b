/*
 * Exception that carries a numeric status alongside its message.
 */
package com.torlarix.android.data

class ApiException(val status: Int, message: String) : Exception(message)
