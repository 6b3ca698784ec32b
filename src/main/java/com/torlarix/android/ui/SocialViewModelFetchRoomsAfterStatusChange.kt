/*
 * Suspending SocialViewModel extension that takes no arguments and returns whatever api.liveRooms
 * returns.
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.fetchRoomsAfterStatusChange() = api.liveRooms()
