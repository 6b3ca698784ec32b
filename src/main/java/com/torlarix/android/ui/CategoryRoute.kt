/*
 * Hosts the category screen on the shared shop view model and pops the back stack when it closes.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class CategoryRoute(private val shop: ShopViewModel, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CategoryScreen(
            shop,
            { id -> nav.navigate(Routes.product(id)) },
            { nav.popBackStack() },
        )
    }
}
