package com.torlarix.android.ui

/**
 * This fetches live room id again, the same call as changeLiveStatusRoom.
 */
suspend fun SocialViewModel.addLiveProductRoom(id: Long) = api.liveRoom(id)
