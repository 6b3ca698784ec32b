package com.torlarix.android.ui

/**
 * This fetches one room by id, unlike fetchRoomsAfterStatusChange, which lists all rooms.
 */
suspend fun SocialViewModel.fetchRoomAfterStatusChange(id: Long) = api.liveRoom(id)
