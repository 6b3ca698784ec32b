/*
 * Wraps the taxi driver screen's states and its TaxiViewModel in a lazy-list content lambda.
 * Invoking it with a LazyListScope hands every captured value, plus that scope, to
 * buildTaxiDriverList.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torlarix.android.data.TaxiDriver
import com.torlarix.android.data.TaxiOrder

class TaxiDriverListContent(
    private val driver: State<TaxiDriver>,
    private val model: TaxiViewModel,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val carModel: MutableState<String>,
    private val plate: MutableState<String>,
    private val orders: State<List<TaxiOrder>>
) : (LazyListScope) -> Unit {
    /**
     * Builds the list content from the captured states into the given scope.
     */
    override fun invoke(scope: LazyListScope) {
        // The State objects themselves are passed on, not their current values. The scope given at
        // call time goes last, after the seven captured ones.
        buildTaxiDriverList(
            driver,
            model,
            name,
            phone,
            carModel,
            plate,
            orders,
            scope
        )
    }
}
