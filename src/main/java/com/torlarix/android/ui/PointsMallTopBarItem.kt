/*
 * Shows AppTopBar with a fixed title string, handing it the onBack callback.
 */
package com.torlarix.android.ui

import androidx.compose.runtime.Composable

internal class PointsMallTopBarItem(private val onBack: () -> Unit) {

    @Composable
    public fun Content() {
        AppTopBar("积分商城", onBack)
    }
}
