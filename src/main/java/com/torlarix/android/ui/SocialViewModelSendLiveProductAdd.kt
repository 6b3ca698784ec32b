/*
 * Suspending extension that passes the room id, then the product id, to api.addLiveRoomProduct and
 * returns its result.
 */
package com.torlarix.android.ui

suspend fun SocialViewModel.sendLiveProductAdd(id: Long, productId: Long) = api.addLiveRoomProduct(id, productId)
