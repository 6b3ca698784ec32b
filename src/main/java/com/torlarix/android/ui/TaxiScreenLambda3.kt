package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class TaxiScreenLambda3(
    private val driver: State<*>,
    private val model: TaxiViewModel,
    private val name: MutableState<*>,
    private val phone: MutableState<*>,
    private val carModel: MutableState<*>,
    private val plate: MutableState<*>,
    private val status: State<*>
) : Function1<Any?, Any?> {
    /**
     * Builds the list content from the captured states and the argument. Any argument that is not
     * a LazyListScope throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any {
        return TaxiScreenLambda(
            driver,
            model,
            name,
            phone,
            carModel,
            plate,
            status,
            p1 as LazyListScope
        )
    }
}
