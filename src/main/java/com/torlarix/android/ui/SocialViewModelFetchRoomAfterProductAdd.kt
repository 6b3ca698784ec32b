package com.torlarix.android.ui

/**
 * This fetches live room id again, the same call as fetchRoomAfterStatusChange.
 */
suspend fun SocialViewModel.fetchRoomAfterProductAdd(id: Long) = api.liveRoom(id)
