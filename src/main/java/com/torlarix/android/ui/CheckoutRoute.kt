/*
 * Opens checkout for cart ids read from the navigation entry and sends the screen's callbacks to
 * the nav controller.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class CheckoutRoute(
    private val checkout: CheckoutViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // For example, "3,x,7" gives [3, 7], and a missing argument gives an empty list. When an
        // order is created, checkout is popped inclusively before orders opens.
        CheckoutScreen(
            cartIds = entry.arguments?.getString("cartIds").orEmpty()
                .split(",").mapNotNull { it.toLongOrNull() },
            viewModel = checkout,
            onBack = { nav.popBackStack() },
            onAddresses = { nav.navigate(Routes.ADDRESSES) },
            onCreated = { orderId ->
                nav.navigate(Routes.orders()) { popUpTo(Routes.CHECKOUT) { inclusive = true } }
            },
        )
    }
}
