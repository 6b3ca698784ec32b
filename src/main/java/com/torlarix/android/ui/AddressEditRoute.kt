/*
 * Shows the address editor for a navigation entry, passing it the injected address view model and
 * popping the back stack when the screen goes back.
 */
package com.torlarix.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class AddressEditRoute(
    private val addresses: AddressViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The id is 0 when the entry has no arguments or no "id" key.
        AddressEditScreen(
            addressId = entry.arguments?.getLong("id") ?: 0L,
            vm = addresses,
            onBack = { nav.popBackStack() },
        )
    }
}
