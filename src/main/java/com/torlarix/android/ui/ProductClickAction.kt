/*
 * Binds a product to a click callback, so invoking it passes that product's id onward.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.Product

internal class ProductClickAction(
    private val onProduct: (Long) -> Unit,
    private val product: Product
) : () -> Unit {
    override fun invoke() {
        onProduct(product.id)
    }
}
