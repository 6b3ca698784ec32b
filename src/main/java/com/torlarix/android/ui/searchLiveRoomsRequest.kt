/*
 * Sends keyword unaltered to api.searchLiveRooms, so blank keywords are not filtered here.
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.searchLiveRoomsRequest(keyword: String) = api.searchLiveRooms(keyword)
