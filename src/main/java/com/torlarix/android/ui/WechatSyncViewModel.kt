/*
 * Backs a screen showing a sync overview and per-platform authorization, revocation and
 * publishing. Each action runs inside the inherited request block and calls the api through the
 * repository. Results land in two state flows the UI can observe, and revoke and publish fetch the
 * overview again afterwards.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.WechatSyncOverview
import kotlinx.coroutines.flow.MutableStateFlow

class WechatSyncViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    private val api = container.api
    val overview = MutableStateFlow(WechatSyncOverview())
    val authorizationLink = MutableStateFlow<String?>(null)

    fun load() {
        request { overview.value = repository.request { api.wechatSync() } }
    }

    fun authorize(platform: String, openUrl: (String) -> Unit) {
        request {
            val result = repository.request { api.wechatAuthorizationUrl(platform) }
            // The link is stored before openUrl runs, so it stays set even if openUrl throws.
            authorizationLink.value = result.url
            openUrl(result.url)
        }
    }

    fun revoke(platform: String) {
        request {
            repository.requestMessage { api.revokeWechatAuthorization(platform) }
            // Clearing the link keeps a revoked platform's URL from lingering.
            authorizationLink.value = null
            overview.value = repository.request { api.wechatSync() }
        }
    }

    fun publish(communityId: Long) {
        request {
            // The publish response is discarded; only the refreshed overview is kept.
            repository.request { api.publishWechatContent(communityId, "official_account") }
            overview.value = repository.request { api.wechatSync() }
        }
    }
}
