/*
 * Shows the merchant application screen with its own view model, built through the app factory,
 * and returns by popping the back stack.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Suppress("DEPRECATION")
class MerchantApplyRoute(
    private val factory: AppViewModelFactory,
    private val nav: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // viewModel() returns the same stored instance across recompositions instead of creating a
        // new one each time.
        val vm: MerchantApplyViewModel = viewModel(factory = factory)
        MerchantApplyScreen(
            viewModel = vm,
            onBack = { nav.popBackStack() },
        )
    }
}
