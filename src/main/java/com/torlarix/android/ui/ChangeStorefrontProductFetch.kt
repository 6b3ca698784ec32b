/*
 * Invoking suspends on model.api.storefront, passing the stored uid as its only argument.
 */
package com.torlarix.android.ui

class ChangeStorefrontProductFetch(
    private val model: SocialViewModel,
    private val uid: Long,
) {
    suspend operator fun invoke() = model.api.storefront(uid)
}
