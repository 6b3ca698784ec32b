/*
 * Pays the order with this id from balance by sending pay_type=balance to api.payTaxiOrder.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.ApiEnvelope
import com.torlarix.android.data.TaxiOrder

suspend fun TaxiViewModel.payTaxiOrderByBalance(id: Long): ApiEnvelope<TaxiOrder> =
    api.payTaxiOrder(id, mapOf("pay_type" to "balance"))
