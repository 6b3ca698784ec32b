/*
 * When invoked, asks the view model to drop this product from the user's storefront, passing false
 * where the add button passes true.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.Product

internal class RemoveStorefrontProductAction(
    private val viewModel: SocialViewModel,
    private val uid: Long,
    private val product: Product
) : () -> Unit {
    override fun invoke() {
        viewModel.changeStorefrontProduct(uid, product.id, false)
    }
}
