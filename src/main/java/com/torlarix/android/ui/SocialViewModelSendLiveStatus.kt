package com.torlarix.android.ui

/**
 * When start is true this calls startLive, otherwise endLive, both for room id.
 */
suspend fun SocialViewModel.sendLiveStatus(start: Boolean, id: Long) = if (start) api.startLive(id) else api.endLive(id)
