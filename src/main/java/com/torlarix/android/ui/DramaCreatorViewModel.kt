/*
 * Holds the state of a drama creator screen as flows the UI observes: the profile, the IP list,
 * role-specific items and applications, works and an income total. Every public action runs inside
 * request from BaseViewModel. Each submission posts its form through the repository, sets a
 * confirmation text in operationSuccess, then refreshes everything through reload in that same
 * request. Lists beyond the profile are fetched only once the profile reports approved, and
 * role_type decides which endpoints fill items and applications.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.AppContainer
import kotlinx.coroutines.flow.MutableStateFlow

class DramaCreatorViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    private val api = container.api
    val profile = MutableStateFlow<Map<String, Any?>>(emptyMap())
    val ips = MutableStateFlow<List<Map<String, Any?>>>(emptyList())
    val items = MutableStateFlow<List<Map<String, Any?>>>(emptyList())
    val applications = MutableStateFlow<List<Map<String, Any?>>>(emptyList())
    val works = MutableStateFlow<List<Map<String, Any?>>>(emptyList())
    val incomeTotal = MutableStateFlow(0.0)
    val operationSuccess = MutableStateFlow<String?>(null)
    /**
     * Empty when the profile has no role_type, which matches no branch of the role switch in
     * reload, so items and applications keep their previous values.
     */
    val role: String get() = profile.value["role_type"]?.toString().orEmpty()
    /**
     * Compared by equality with true, so a missing key or any non-Boolean value counts as not
     * approved.
     */
    val approved: Boolean get() = profile.value["approved"] == true

    fun load() = request { reload() }

    // The body of load, also run after each submission inside its own request (a nested load() would be dropped).
    private suspend fun reload() {
        profile.value = repository.request { api.dramaCreatorProfile() }
        // An unapproved profile stops here, so ips, items, works and the income total keep
        // whatever they held before, which is empty or zero on a first load.
        if (!approved) return
        ips.value = repository.request { api.dramaIps() }
        // Each creator role has its own item list; actors and directors also see applications.
        when (role) {
            "writer" -> items.value = repository.request { api.dramaScripts() }
            "actor" -> {
                items.value = repository.request { api.dramaCollaborations() }
                // Actors pass false and directors pass true to the same applications endpoint.
                applications.value = repository.request { api.dramaCollaborationApplications(false) }
            }
            "director" -> {
                items.value = repository.request { api.ownDramaCollaborations() }
                applications.value = repository.request { api.dramaCollaborationApplications(true) }
            }
            "copyright" -> items.value = repository.request { api.dramaCopyrights() }
        }
        val income = repository.request { api.dramaWorks() }
        // A missing or non-list entry becomes an empty list, and a missing or non-numeric total
        // becomes 0.0; a total of 12 is stored as 12.0.
        works.value = income["list"] as? List<Map<String, Any?>> ?: emptyList()
        incomeTotal.value = (income["total"] as? Number)?.toDouble() ?: 0.0
    }

    fun apply(role: String, realName: String, phone: String, idCard: String, declaration: Boolean, intro: String, external: String) = request {
        // The response replaces the profile, so role and approved reflect the application; the
        // reload then fills the lists of a role approved at once.
        profile.value = repository.request {
            api.applyDramaCreator(mapOf(
                "role_type" to role, "real_name" to realName, "phone" to phone,
                "id_card" to idCard, "declaration" to declaration, "category" to "entertainment",
                "qualification_files" to emptyList<String>(), "intro" to intro, "external_account" to external,
            ))
        }
        operationSuccess.value = "申请已提交，请等待审核"
        reload()
    }

    fun submitScript(ipId: Long, title: String, summary: String, content: String) = request {
        // The submission response is not stored, and the success text and reload run only after
        // this call returns without throwing.
        repository.requestMessage { api.submitDramaScript(mapOf("ip_id" to ipId, "title" to title, "summary" to summary, "content" to content)) }
        operationSuccess.value = "剧本已提交审核"
        reload()
    }

    fun createCollaboration(ipId: Long, title: String, roleName: String, reward: String, description: String) = request {
        repository.requestMessage {
            api.createDramaCollaboration(mapOf("ip_id" to ipId, "title" to title, "role_name" to roleName, "reward" to reward, "description" to description))
        }
        operationSuccess.value = "合作项目已提交审核"
        reload()
    }

    fun applyCollaboration(id: Long, message: String) = request {
        repository.requestMessage { api.applyDramaCollaboration(id, mapOf("message" to message)) }
        operationSuccess.value = "报名已提交审核"
        reload()
    }

    fun submitCopyright(title: String, videoUrl: String, proof: String, description: String) = request {
        repository.requestMessage {
            api.submitDramaCopyright(mapOf("title" to title, "video_url" to videoUrl, "rights_proof" to proof, "description" to description))
        }
        operationSuccess.value = "版权合作已提交审核"
        reload()
    }

    // The work picked in the actor's list and how it is applied for.
    val selectedWork = MutableStateFlow<Pair<Int, RoleMode>?>(null)
    /**
     * Each call replaces the previous selection as one pair, so the id and the mode always change
     * together.
     */
    fun selectWork(id: Int, mode: RoleMode) { selectedWork.value = id to mode }
}
