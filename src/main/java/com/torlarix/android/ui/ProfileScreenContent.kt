/*
 * Builds the profile screen. It collects the view model's menus, error, profile and loading flows
 * as Compose state and passes them, with the caller's callbacks, to profileScreenItems inside a
 * lazy column. The private class bundles every argument so the body can be passed as a no-argument
 * composable.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp
import com.torlarix.android.data.AppVersionInfo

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

// The profile list over the view model's state; onRefresh runs whenever the user is logged in.
@Composable
private fun profileScreenBody(
    viewModel: UserViewModel,
    loggedIn: Boolean,
    onEdit: () -> Unit,
    onMenu: (String) -> Unit,
    onOrders: () -> Unit,
    onSelect: (String) -> Unit,
    onCoupons: () -> Unit,
    onAddress: () -> Unit,
    onSettings: () -> Unit,
    onFeedback: () -> Unit,
    onAbout: () -> Unit,
    showBadge: Boolean,
    onLogout: () -> Unit,
    onAction: (String) -> Unit,
    versionInfo: AppVersionInfo,
    showVersion: Boolean,
    onRefresh: () -> Unit,
) {
    // Each collectAsState subscription lasts as long as the body stays composed, and each new
    // emitted value recomposes the list.
    val menus = viewModel.profileMenus.collectAsState()
    val error = viewModel.error.collectAsState()
    val user = viewModel.profile.collectAsState()
    val loading = viewModel.loading.collectAsState()
    // Keyed on loggedIn, the effect fires on first composition while logged in and again each time
    // loggedIn changes to true, not on every recomposition.
    LaunchedEffect(loggedIn) { if (loggedIn) onRefresh() }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // A null menus value becomes an empty banner list, so no banner item appears. The login
        // callback is built here as onAction with the login key, and this LazyListScope is handed
        // on as the scope.
        profileScreenItems(loggedIn, menus.value?.banner.orEmpty(), error, { onAction("login") }, user, onMenu, loading, onAction, showVersion, onEdit, onSelect, onOrders, onCoupons, onAddress, onSettings, onFeedback, onAbout, viewModel, onLogout, showBadge, versionInfo, this)
    }
}
