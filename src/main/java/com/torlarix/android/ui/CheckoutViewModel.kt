/*
 * Drives a checkout screen through a set of MutableStateFlows that the screen observes, with every
 * network step run inside the base class's request block. load fetches addresses and payment
 * options, picks an address and a payment type, and asks for an order preview; selectAddress
 * refreshes that preview. create needs both a preview and a selected address, then submits the
 * order. It either publishes the new order id or, for a priced alipay order, a pending launch that
 * completeAlipayPayment later clears and may sync with the server.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.Address
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.OrderPreview
import com.torlarix.android.data.OrderRequest
import com.torlarix.android.data.PayRequest
import com.torlarix.android.data.PaymentOption
import com.torlarix.android.data.PaymentResult
import kotlinx.coroutines.flow.MutableStateFlow

class CheckoutViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    private val api = container.api
    val addresses = MutableStateFlow<List<Address>>(emptyList())
    val selectedAddress = MutableStateFlow<Address?>(null)
    val preview = MutableStateFlow<OrderPreview?>(null)
    val createdOrder = MutableStateFlow<Long?>(null)
    val alipayPayment = MutableStateFlow<AlipayLaunch?>(null)
    val paymentOptions = MutableStateFlow<List<PaymentOption>>(emptyList())
    val payType = MutableStateFlow("balance")

    fun load(cartIds: List<Long>, addressId: Long? = null) {
        // The last checkout's preview must not enable submitting before this one arrives.
        preview.value = null
        request {
            addresses.value = repository.request { api.addresses() }
            paymentOptions.value = repository.request { api.paymentOptions() }
            // The chosen method stays while it is still offered (a reload on coming back from the
            // address page); otherwise the first option, or "balance" when none are returned.
            payType.value = paymentOptions.value.firstOrNull { it.type == payType.value }?.type ?: paymentOptions.value.firstOrNull()?.type ?: "balance"
            // Picks the requested id, else the address whose default is 1, else the first. For
            // example, a null addressId with [id 3 default 0, id 5 default 1] picks 5.
            val address = addresses.value.firstOrNull { it.id == addressId } ?: addresses.value.firstOrNull { it.default == 1 } ?: addresses.value.firstOrNull()
            selectedAddress.value = address
            // With no address the preview stays null, so create returns without doing anything.
            if (address == null) {
                preview.value = null
                return@request
            }
            preview.value = repository.request { api.previewOrder(OrderRequest(cartIds, address.id)) }
        }
    }

    /**
     * The old preview stays in place until the new one for this address arrives.
     */
    fun selectAddress(cartIds: List<Long>, address: Address) {
        request {
            selectedAddress.value = address
            preview.value = repository.request { api.previewOrder(OrderRequest(cartIds, address.id)) }
        }
    }

    fun create(cartIds: List<Long>) {
        request {
            // If either value is missing, create does nothing. The preview's key is sent along
            // with the order.
            val orderPreview = preview.value ?: return@request
            val address = selectedAddress.value ?: return@request
            val orderId = repository.request {
                api.createOrder(OrderRequest(cartIds, address.id, orderPreview.key, payType.value))
            }.orderId
            // Only alipay with payPrice above zero goes on to the payment call. A zero-price
            // alipay order, or any other type, just publishes the order id.
            if (payType.value == "alipay" && orderPreview.payPrice > 0) {
                val payment = repository.request { api.payOrder(orderId, PayRequest("alipay")) }
                val orderInfo = payment.orderInfo
                // The order already exists here. Throwing means neither alipayPayment nor
                // createdOrder is set for it.
                if (orderInfo.isNullOrBlank()) {
                    error("支付宝订单参数为空")
                }
                alipayPayment.value = AlipayLaunch(orderId, orderInfo)
            } else {
                createdOrder.value = orderId
            }
        }
    }

    /**
     * Only changes the selection; a later load replaces it if the type is no longer offered.
     */
    fun selectPayment(type: String) { payType.value = type }

    fun completeAlipayPayment(resultStatus: String) {
        request {
            val payment = alipayPayment.value ?: return@request
            // The pending launch is cleared first, so a failed sync cannot relaunch it. Only these
            // three result codes trigger a server sync.
            alipayPayment.value = null
            if (resultStatus in setOf("9000", "8000", "6004")) {
                // The returned PaymentResult is not kept. Any other status just ends with the
                // launch cleared.
                repository.request<PaymentResult> { api.syncPayment(payment.orderId) }
            }
        }
    }
}
