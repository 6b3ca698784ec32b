package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.torlarix.android.data.AppVersionInfo
import com.torlarix.android.data.GroupData

/**
 * Function object that hands the captured screen state and callbacks to profileScreenItems for a
 * LazyListScope. State holders are kept rather than their values, so they are read only inside
 * profileScreenItems.
 */
private class ProfileScreenLazyItems(
    private val loggedIn: Boolean,
    private val banners: List<GroupData>,
    private val errorState: State<String>,
    private val onLogin: () -> Unit,
    private val userState: State<UserResp?>,
    private val onMenu: (String) -> Unit,
    private val loadingState: State<Boolean>,
    private val onAction: (String) -> Unit,
    private val showVersion: Boolean,
    private val onEdit: () -> Unit,
    private val onSelect: (String) -> Unit,
    private val onOrders: () -> Unit,
    private val onCoupons: () -> Unit,
    private val onAddress: () -> Unit,
    private val onSettings: () -> Unit,
    private val onFeedback: () -> Unit,
    private val onAbout: () -> Unit,
    private val viewModel: UserViewModel,
    private val onLogout: () -> Unit,
    private val showBadge: Boolean,
    private val versionInfo: AppVersionInfo,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Arguments are positional, so this order must match profileScreenItems' parameter list
        // exactly, with the scope last.
        profileScreenItems(
            loggedIn,
            banners,
            errorState,
            onLogin,
            userState,
            onMenu,
            loadingState,
            onAction,
            showVersion,
            onEdit,
            onSelect,
            onOrders,
            onCoupons,
            onAddress,
            onSettings,
            onFeedback,
            onAbout,
            viewModel,
            onLogout,
            showBadge,
            versionInfo,
            scope,
        )
    }
}
