/*
 * Decides which rows the profile lazy list holds and in what order. Every call adds the error row
 * first. Logged-out users then get only a login prompt, while logged-in users get an optional
 * banner, the header, the orders card, six fixed entry rows and a logout button. When showVersion
 * is set, the version row is appended last in either case. The private class exposes the same call
 * as a function of LazyListScope.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import com.torlarix.android.data.AppVersionInfo
import com.torlarix.android.data.GroupData
import com.torlarix.android.data.User

private class ProfileScreenLazyItems(
    private val loggedIn: Boolean,
    private val banners: List<GroupData>,
    private val errorState: State<String>,
    private val onLogin: () -> Unit,
    private val userState: State<User?>,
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

// The items of the profile list for the callbacks above: error, login prompt or banner, header,
// orders, fixed entries, logout and the version row.
@Suppress("UNUSED_PARAMETER")
internal fun profileScreenItems(
    loggedIn: Boolean,
    banners: List<GroupData>,
    errorState: State<String?>,
    onLogin: () -> Unit,
    userState: State<User?>,
    onMenu: (String) -> Unit,
    loadingState: State<Boolean>,
    onAction: (String) -> Unit,
    showVersion: Boolean,
    onEdit: () -> Unit,
    onSelect: (String) -> Unit,
    onOrders: () -> Unit,
    onCoupons: () -> Unit,
    onAddress: () -> Unit,
    onSettings: () -> Unit,
    onFeedback: () -> Unit,
    onAbout: () -> Unit,
    viewModel: UserViewModel,
    onLogout: () -> Unit,
    showBadge: Boolean,
    versionInfo: AppVersionInfo,
    scope: LazyListScope,
) = with(scope) {
    item { ProfileErrorSection(errorState) }
    // Example: loggedIn false with showVersion true yields three items: error, login prompt and
    // version. Example: loggedIn true with a non-empty banner list and showVersion false yields
    // six items.
    if (!loggedIn) {
        item { LoginPrompt(onLogin) }
    } else {
        // Only the first banner is used, and an empty list skips this item entirely.
        banners.firstOrNull()?.let { banner -> item { ProfileBanner(banner, onMenu) } }
        item { ProfileHeader(userState) }
        item { OrdersCard { onOrders() } }
        item {
            // All six entries share one lazy item. Each Triple pairs an icon and a label with the
            // callback run for that entry, and the entries are listed in this order.
            ProfileEntryRows(listOf(
                Triple(Icons.Filled.Edit, "个人资料", onEdit),
                Triple(Icons.Filled.LocationOn, "收货地址", onAddress),
                Triple(Icons.Filled.ConfirmationNumber, "优惠券", onCoupons),
                Triple(Icons.Filled.Settings, "设置", onSettings),
                Triple(Icons.Filled.Feedback, "意见反馈", onFeedback),
                Triple(Icons.Filled.Info, "关于我们", onAbout),
            ))
        }
        item { OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) { Text("退出登录") } }
    }
    // loadingState.value is read inside the item's content, so a change in loading recomposes this
    // row. Tapping the row sends the version key to onAction.
    if (showVersion) item { ProfileVersion({ onAction("version") }, loadingState.value, versionInfo) }
}
