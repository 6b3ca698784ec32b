/*
 * Keeps chat state for one side, customer or merchant, and the `merchant` flag picks which API
 * endpoints every call uses. Opening a conversation, or the platform service chat, first sets the
 * active ids and title, then fetches that conversation's history into `messages`. Sending posts
 * the message and then refetches, and a background loop refetches on a timer. The merchant side
 * keys history and sends on the user id, while the customer side keys them on the merchant id.
 */
package com.torlarix.android.ui

import androidx.lifecycle.viewModelScope
import com.torlarix.android.data.ApiService
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.ChatConversation
import com.torlarix.android.data.ChatMessage
import com.torlarix.android.data.ChatSendRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** The side a chat view model talks from; the merchant app starts it as MERCHANT. */
enum class ChatRole { MERCHANT }

class ChatViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    private val api: ApiService = container.api
    /**
     * Stays false, so customer endpoints are used, until `start` sets it.
     */
    var merchant = false

    val conversations = MutableStateFlow<List<ChatConversation>>(emptyList())
    val messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    /**
     * A non-null value marks an open conversation, and polling and `send` do nothing while it is
     * null.
     */
    val activeMerchant = MutableStateFlow<Long?>(null)
    /**
     * Set only on the merchant side; a null is read as 0, which merchant-side `send` and
     * `refreshMessages` reject.
     */
    val activeUser = MutableStateFlow<Long?>(null)
    val chatTitle = MutableStateFlow("消息")

    init {
        // Poll the open conversation every 5 seconds while nothing else is loading
        viewModelScope.launch {
            while (isActive) {
                delay(5_000)
                // `runCatching` keeps a failed poll from ending the loop, so polling resumes on
                // the next tick.
                if (activeMerchant.value != null && !mutableLoading.value) runCatching { refreshMessages() }
            }
        }
    }

    fun loadConversations(autoOpen: Boolean = true) {
        request {
            conversations.value = repository.request { if (merchant) api.merchantChatConversations() else api.chatConversations() }
            // Only the customer side, with no conversation open, auto-opens the platform service
            // chat, which is the same steps as `startPlatformChat`.
            if (autoOpen && !merchant && activeMerchant.value == null) {
                val service = repository.request { api.chatService(0) }
                activeMerchant.value = service.merchantId
                activeUser.value = null
                chatTitle.value = service.nickname
                messages.value = repository.request { api.chatHistory(service.merchantId) }
            }
        }
    }
    /** Takes the given role's side and loads its conversations. */
    fun start(role: ChatRole) {
        merchant = role == ChatRole.MERCHANT
        loadConversations()
    }

    /** Refreshes the conversation list behind the dock's chat tab once a merchant role is started. */
    fun dockBadgeRefresh() {
        if (merchant) loadConversations(autoOpen = false)
    }

    fun startPlatformChat() {
        request {
            val service = repository.request { api.chatService(0) }
            activeMerchant.value = service.merchantId
            activeUser.value = null
            chatTitle.value = service.nickname
            messages.value = repository.request { api.chatHistory(service.merchantId) }
        }
    }

    fun openConversation(item: ChatConversation) {
        request {
            activeMerchant.value = item.merchantId
            activeUser.value = if (merchant) item.uid else null
            // A merchant opening a row with uid 42 and no nickname gets the title "用户 42";
            // customers fall back from merchant name to service name to fixed text.
            chatTitle.value = if (merchant) item.nickname ?: "用户 ${item.uid}" else item.merchantName ?: item.serviceName ?: "客服聊天"
            messages.value = repository.request { if (merchant) api.merchantChatHistory(item.uid) else api.chatHistory(item.merchantId) }
        }
    }

    fun send(content: String) {
        request {
            val merId = activeMerchant.value ?: return@request
            val uid = activeUser.value ?: 0L
            // A merchant with no user selected has uid 0, so nothing is sent.
            if (merchant && uid <= 0) return@request
            repository.requestMessage { if (merchant) api.merchantSendChat(uid, ChatSendRequest(content)) else api.sendChat(merId, ChatSendRequest(content)) }
            // Refetching shows the sent message at once instead of after the next poll.
            refreshMessages()
        }
    }

    fun closeConversation() {
        activeMerchant.value = null
        activeUser.value = null
        chatTitle.value = "消息"
        messages.value = emptyList()
        // `autoOpen = false` keeps closing from reopening the platform chat straight away.
        loadConversations(autoOpen = false)
    }

    private suspend fun refreshMessages() {
        val merId = activeMerchant.value ?: return
        val uid = activeUser.value ?: 0L
        if (merchant && uid <= 0) return
        val history = repository.request { if (merchant) api.merchantChatHistory(uid) else api.chatHistory(merId) }
        // A conversation opened meanwhile keeps its own messages.
        if (activeMerchant.value == merId && (activeUser.value ?: 0L) == uid) messages.value = history
    }
}
