package com.torlarix.android.ui

import com.torlarix.android.data.LiveRoomRequest

class CreateLiveRequest(
    private val model: SocialViewModel,
    private val commerce: Boolean,
    private val checks: Map<String, Boolean>,
) {
    /**
     * A missing key counts as false because of the == true test. Note the plural "qualifications"
     * key feeds qualificationReady.
     */
    suspend operator fun invoke() = model.api.createLive(
        LiveRoomRequest("我的直播", commerce = commerce, identityVerified = checks["identity"] == true, productsReady = checks["products"] == true, scriptReady = checks["script"] == true, materialsReady = checks["materials"] == true, qualificationReady = checks["qualifications"] == true)
    )
}
