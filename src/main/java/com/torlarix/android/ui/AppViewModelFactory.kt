/*
 * Creates eleven view models, each from the one AppContainer given to the factory, so Compose
 * screens get them through this factory instead of a default constructor. create picks the
 * constructor by the requested class and casts the result to T, and an unlisted class throws
 * IllegalArgumentException. merchantViewModel passes this factory to Compose's viewModel(), which
 * reuses any existing instance from the current store owner.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torlarix.android.data.AppContainer

class AppViewModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matching uses class equality, so a subclass of a listed view model falls to the else
        // branch and throws.
        return when (modelClass) {
            ShopViewModel::class.java -> ShopViewModel(container)
            CartViewModel::class.java -> CartViewModel(container)
            CheckoutViewModel::class.java -> CheckoutViewModel(container)
            AddressViewModel::class.java -> AddressViewModel(container)
            UserViewModel::class.java -> UserViewModel(container)
            SocialViewModel::class.java -> SocialViewModel(container)
            ChatViewModel::class.java -> ChatViewModel(container)
            PointsViewModel::class.java -> PointsViewModel(container)
            DramaEarningsViewModel::class.java -> DramaEarningsViewModel(container)
            TaxiViewModel::class.java -> TaxiViewModel(container)
            MerchantApplyViewModel::class.java -> MerchantApplyViewModel(container)
            else -> throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
        } as T
    }

    /** The merchant application's view model, scoped like MerchantApplyRoute's. */
    @Composable
    fun merchantViewModel(): MerchantApplyViewModel = viewModel(factory = this)
}
