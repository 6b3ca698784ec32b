/*
 * A no-argument callable that hands the wrapped product's id to the given callback when invoked.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.Product

internal class ProductSelectAction(
    private val onProduct: (Long) -> Unit,
    private val product: Product
) : () -> Unit {
    override fun invoke() {
        onProduct(product.id)
    }
}
