package com.torlarix.android.ui

/**
 * This fetches one room by id, unlike changeLiveStatusRooms, which lists all rooms.
 */
suspend fun SocialViewModel.changeLiveStatusRoom(id: Long) = api.liveRoom(id)
