package com.torlarix.android.ui

/**
 * When add is true productId is added to the storefront; otherwise it is deleted.
 */
suspend fun SocialViewModel.sendStorefrontProductChange(add: Boolean, productId: Long) = if (add) api.addStorefrontProduct(productId) else api.deleteStorefrontProduct(productId)
