/*
 * Packs the back callback and five states into a function object that takes a LazyGridScope.
 * Invoking it forwards all of them, with the scope last, to pointsMallGridContent.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.State
import com.torlarix.android.data.GroupData
import com.torlarix.android.data.Product

class PointsMallGridContent(
    private val onBack: () -> Unit,
    private val banners: State<List<GroupData>>,
    private val districts: State<List<GroupData>>,
    private val products: State<List<Product>>,
    private val loading: State<Boolean>,
    private val error: State<String?>
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        pointsMallGridContent(onBack, banners, districts, products, loading, error, scope)
    }
}
