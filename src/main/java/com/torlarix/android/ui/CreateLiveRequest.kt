package com.torlarix.android.ui

import com.torlarix.android.data.LiveRoomRequest

class CreateLiveRequest(
    private val model: SocialViewModel,
    private val commerce: Boolean,
    private val checks: Map<String, Boolean>,
) {
    /**
     * A missing key counts as false because of the == true test. Note the plural "qualifications"
     * key feeds qualificationsConfirmed.
     */
    suspend operator fun invoke() = model.api.createLive(
        LiveRoomRequest("我的直播", commerce = commerce, identityConfirmed = checks["identity"] == true, productsConfirmed = checks["products"] == true, scriptConfirmed = checks["script"] == true, materialsConfirmed = checks["materials"] == true, qualificationsConfirmed = checks["qualifications"] == true)
    )
}
