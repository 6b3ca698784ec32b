/*
 * Holds banner, district and product lists for a points screen as state flows, each starting empty
 * and filled by load from two api calls made through the repository.
 */
package com.torlarix.android.ui

import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.GroupData
import com.torlarix.android.data.Product
import kotlinx.coroutines.flow.MutableStateFlow

class PointsViewModel(container: AppContainer) : BaseViewModel(container.repository, container.session) {
    private val api = container.api
    val banners = MutableStateFlow<List<GroupData>>(emptyList())
    val districts = MutableStateFlow<List<GroupData>>(emptyList())
    val products = MutableStateFlow<List<Product>>(emptyList())
    fun load() = request {
        val home = repository.request { api.pointsHome() }
        banners.value = home.banner
        districts.value = home.district
        // Runs only after the home call returns, so banners and districts are published before the
        // product list is fetched.
        products.value = repository.request { api.pointsProducts() }.list
    }
}
