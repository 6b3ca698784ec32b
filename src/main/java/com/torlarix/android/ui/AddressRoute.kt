/*
 * Connects the address screen to navigation: the first callback pops the back stack, and the two
 * others both open the address edit route.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class AddressRoute(
    private val addresses: AddressViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AddressScreen(
            addresses,
            { nav.popBackStack() },
            { id -> nav.navigate(Routes.addressEdit(id)) },
            { nav.navigate(Routes.addressEdit(0L)) },
        )
    }
}
