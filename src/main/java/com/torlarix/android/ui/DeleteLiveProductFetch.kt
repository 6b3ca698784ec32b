/*
 * Invoking passes id first, then productId, to model.api.deleteLiveProduct, so the two must not be
 * swapped.
 */
package com.torlarix.android.ui

class DeleteLiveProductFetch(
    private val model: SocialViewModel,
    private val id: Long,
    private val productId: Long,
) {
    suspend operator fun invoke() = model.api.deleteLiveProduct(id, productId)
}
