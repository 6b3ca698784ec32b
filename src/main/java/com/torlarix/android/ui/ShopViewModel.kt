/*
 * Keeps the shop screens' state in MutableStateFlow fields that the UI observes. Each load method
 * fills these fields inside a request block from BaseViewModel, and every call goes to the api
 * through repository.request. Home, component, category, product and merchant loads pass
 * concurrent = true, while receiving a coupon, signing in and adding to the cart use the default.
 * The detail loaders clear their flows before they fetch. The cart count is refreshed after the
 * home load and after each add to the cart.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.CartAddRequest
import com.torlarix.android.data.Category
import com.torlarix.android.data.Coupon
import com.torlarix.android.data.DiyPage
import com.torlarix.android.data.HomeData
import com.torlarix.android.data.IdResult
import com.torlarix.android.data.Merchant
import com.torlarix.android.data.Product
import com.torlarix.android.data.ProductDetail
import com.torlarix.android.data.SignInfo
import com.torlarix.android.data.VideoItem
import kotlinx.coroutines.flow.MutableStateFlow

class ShopViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    private val api = container.api
    /**
     * Starts from a default HomeData, so the home screen has a value to render before the first
     * load returns.
     */
    val home = MutableStateFlow(HomeData())
    val diy = MutableStateFlow<DiyPage?>(null)
    val recommended = MutableStateFlow<List<Product>>(emptyList())
    val merchants = MutableStateFlow<List<Merchant>>(emptyList())
    val coupons = MutableStateFlow<List<Coupon>>(emptyList())
    val homeVideos = MutableStateFlow<List<VideoItem>>(emptyList())
    val signInfo = MutableStateFlow(SignInfo())
    val categories = MutableStateFlow<List<Category>>(emptyList())
    val products = MutableStateFlow<List<Product>>(emptyList())
    /**
     * Holds one product list per caller-chosen key, so several page components can each show their
     * own products.
     */
    val componentProducts = MutableStateFlow<Map<String, List<Product>>>(emptyMap())
    val productDetail = MutableStateFlow<ProductDetail?>(null)
    val merchant = MutableStateFlow<Merchant?>(null)
    val merchantProducts = MutableStateFlow<List<Product>>(emptyList())
    /**
     * Stays 0 while no one is logged in, because refreshCartCount never asks the server in that
     * case.
     */
    val cartCount = MutableStateFlow(0)
    /**
     * Holds the result of the latest add-to-cart until consumeAddedCart resets it to null.
     */
    val addedCart = MutableStateFlow<IdResult?>(null)

    fun loadHome() {
        request(concurrent = true) {
            // A page without components is no page: the fallback layout shows instead.
            diy.value = repository.request { api.diy() }.data.takeIf { it.value.isNotEmpty() }
            // These requests run one after another inside the same block, so each flow is set only
            // after the requests above it have returned.
            home.value = repository.request { api.home() }
            recommended.value = repository.request { api.recommended() }.list
            merchants.value = repository.request { api.merchants(limit = 6) }.list
            coupons.value = repository.request { api.diyCoupons() }.list
            homeVideos.value = repository.request { api.videos(limit = 10) }.list
            signInfo.value = repository.request { api.signInfo() }
            refreshCartCount()
        }
    }

    fun loadComponentProducts(
        key: String,
        ids: String?,
        categoryId: Long?,
        limit: Int,
        order: String = "",
        originLat: Double? = null,
        originLng: Double? = null
    ) {
        // Loads of independent data run beside loadHome and each other rather than being dropped.
        request(concurrent = true) {
            val result = repository.request {
                api.diyProducts(ids, categoryId, order, limit, originLat, originLng)
            }
            val list = result.list
            // Merge after the request completes so concurrent loads for other keys are kept
            componentProducts.value = componentProducts.value + (key to list)
        }
    }

    fun receiveCoupon(id: Long) {
        request {
            repository.requestMessage { api.receiveCoupon(id) }
            // Marks only the matching coupon as received by putting its id into issue (the user's
            // received record), and only after the receive request has returned.
            coupons.value = coupons.value.map { if (it.id == id) it.copy(issue = mapOf("coupon_id" to id)) else it }
        }
    }

    fun signIn() {
        request {
            repository.request { api.signIn() }
            // The sign-in response is discarded, and sign info is fetched again so that signInfo
            // shows the server's state after signing in.
            signInfo.value = repository.request { api.signInfo() }
        }
    }

    fun loadCategories(keyword: String = "", categoryId: Long? = null) {
        request(concurrent = true) {
            // The categories are fetched again on every call, including keyword searches.
            categories.value = repository.request { api.categories() }
            // With a blank keyword and a categoryId of null or 0, only page 1 and limit 60 are
            // sent; a categoryId of 5 adds cate_id "5".
            val options = buildMap {
                put("page", "1")
                put("limit", "60")
                if (keyword.isNotBlank()) put("keyword", keyword)
                categoryId?.takeIf { it > 0L }?.let { put("cate_id", it.toString()) }
            }
            products.value = repository.request { api.products(options) }.list
        }
    }

    fun loadProduct(id: Long) {
        // The previous product is cleared so its SKUs are not shown or added under this id.
        productDetail.value = null
        request(concurrent = true) {
            productDetail.value = repository.request { api.productDetail(id) }
        }
    }

    fun loadMerchant(id: Long) {
        // The previous store is cleared so its products are not shown (or opened) under this one.
        merchant.value = null; merchantProducts.value = emptyList()
        request(concurrent = true) {
            merchant.value = repository.request { api.merchant(id) }
            // The store's products are requested only after the merchant itself has loaded.
            merchantProducts.value = repository.request { api.merchantProducts(id) }.list
        }
    }

    fun addToCart(productId: Long, unique: String, quantity: Int, immediate: Boolean) {
        request {
            addedCart.value = repository.request {
                api.addCart(CartAddRequest(productId, unique, quantity, immediate = immediate))
            }
            refreshCartCount()
        }
    }

    /**
     * Call this once the added-cart result has been handled, so the same result is not acted on
     * twice.
     */
    fun consumeAddedCart() { addedCart.value = null }

    private suspend fun refreshCartCount() {
        // When no one is logged in, the cartCount endpoint is skipped and the count is reset to 0.
        if (!session.isLoggedIn()) {
            cartCount.value = 0
            return
        }
        cartCount.value = repository.request { api.cartCount() }
    }
}
