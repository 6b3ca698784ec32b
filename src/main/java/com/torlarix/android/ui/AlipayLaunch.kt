/*
 * Pairs an order id with its order info string.
 */
package com.torlarix.android.ui

data class AlipayLaunch(
    val orderId: Long,
    val orderInfo: String
)
