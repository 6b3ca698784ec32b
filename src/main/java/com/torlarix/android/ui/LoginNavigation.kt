/*
 * Pushes the login route onto the held controller's back stack when run is called.
 */
package com.torlarix.android.ui

import androidx.navigation.NavHostController

class LoginNavigation(private val nav: NavHostController) {
    suspend fun run() {
        nav.navigate(Routes.LOGIN)
    }
}
