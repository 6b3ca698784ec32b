package com.torlarix.android.ui

import androidx.compose.runtime.Composable
import com.torlarix.android.data.AppVersionInfo

/**
 * Composable function object that forwards its captured state to profileScreenBody. Unlike the
 * list items, it carries onRefresh but no banners, error or user state.
 */
private class ProfileScreenContent(
    private val viewModel: UserViewModel,
    private val loggedIn: Boolean,
    private val onEdit: () -> Unit,
    private val onMenu: (String) -> Unit,
    private val onOrders: () -> Unit,
    private val onSelect: (String) -> Unit,
    private val onCoupons: () -> Unit,
    private val onAddress: () -> Unit,
    private val onSettings: () -> Unit,
    private val onFeedback: () -> Unit,
    private val onAbout: () -> Unit,
    private val showBadge: Boolean,
    private val onLogout: () -> Unit,
    private val onAction: (String) -> Unit,
    private val versionInfo: AppVersionInfo,
    private val showVersion: Boolean,
    private val onRefresh: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Arguments are positional, so this order must match profileScreenBody's parameters.
        profileScreenBody(
            viewModel,
            loggedIn,
            onEdit,
            onMenu,
            onOrders,
            onSelect,
            onCoupons,
            onAddress,
            onSettings,
            onFeedback,
            onAbout,
            showBadge,
            onLogout,
            onAction,
            versionInfo,
            showVersion,
            onRefresh,
        )
    }
}
