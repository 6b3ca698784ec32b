package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.State
import com.torlarix.android.data.GroupData
import com.torlarix.android.data.Product

/**
 * Bundles the back callback and five states so the grid content can be built from a LazyGridScope.
 */
class PointsMallScreenLambda8(
    private val onBack: () -> Unit,
    private val state1: State<List<GroupData>>,
    private val state2: State<List<GroupData>>,
    private val state3: State<List<Product>>,
    private val state4: State<Boolean>,
    private val state5: State<String?>
) : Function1<LazyGridScope, Unit> {
    /**
     * Passes every captured value through unchanged, in the order pointsMallGridContent declares
     * them.
     */
    override fun invoke(p1: LazyGridScope) {
        pointsMallGridContent(onBack, state1, state2, state3, state4, state5, p1)
    }
}
