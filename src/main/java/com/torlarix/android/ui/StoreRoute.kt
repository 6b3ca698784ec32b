/*
 * Opens the store screen for the entry's Long "id" argument on the shared shop view model, with
 * callbacks that pop the back stack or push a product route.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class StoreRoute(private val shop: ShopViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Null arguments give 0L through the elvis.
        val id = entry.arguments?.getLong("id") ?: 0L
        StoreScreen(
            id,
            shop,
            { nav.popBackStack() },
            { productId -> nav.navigate(Routes.product(productId)) },
        )
    }
}
