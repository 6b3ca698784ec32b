package com.torlarix.android.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlarix.android.data.ApiException
import com.torlarix.android.data.Repository
import com.torlarix.android.data.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

abstract class BaseViewModel(
    internal val repository: Repository,
    internal val session: SessionManager
) : ViewModel() {
    protected val mutableLoading = MutableStateFlow(false)
    protected val mutableError = MutableStateFlow<String?>(null)
    val loading: StateFlow<Boolean> = mutableLoading
    val error: StateFlow<String?> = mutableError

    // Requests running now (loading stays true while any runs), and how many of them are not
    // independent loads.
    private var running = 0
    private var exclusive = 0

    protected fun request(block: suspend () -> Unit) = request(false, block)

    protected fun request(concurrent: Boolean, block: suspend () -> Unit) {
        // A call made while another one is still running is dropped, not queued. Independent loads
        // (concurrent) run beside the others, and never drop a call nor are dropped.
        if (exclusive > 0 && !concurrent) return
        // The session the call is made in: a refusal ends only that one, not a login made since.
        val token = session.currentToken()
        viewModelScope.launch {
            mutableLoading.value = ++running > 0
            if (!concurrent) exclusive++
            // Clears the last error so it does not outlive a new attempt.
            mutableError.value = null
            try {
                block()
            } catch (error: Exception) {
                handleError(error, token)
            } finally {
                mutableLoading.value = --running > 0
                if (!concurrent) exclusive--
            }
        }
    }

    /**
     * Unlike request, this leaves loading untouched and rethrows after reporting, so the caller
     * still handles the failure.
     */
    protected suspend fun <T> action(block: suspend () -> T): T {
        return try {
            block()
        } catch (error: Exception) {
            handleError(error)
            throw error
        }
    }

    private fun handleError(error: Exception, token: String? = session.currentToken()) {
        // These API status codes end the current session.
        if (error is ApiException && error.status in setOf(410000, 410001, 410002, 40000) && token == session.currentToken()) {
            session.logout()
        }
        // Falls back to fixed text when the exception has no message.
        mutableError.value = error.message ?: "网络请求失败"
    }

    fun clearError() { mutableError.value = null }
}
