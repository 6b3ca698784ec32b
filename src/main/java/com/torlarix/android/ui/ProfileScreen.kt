/*
 * Builds the profile page as one scrolling list: a title bar and error slot, then either a login
 * prompt or the signed-in view, and a version-check row at the end. The signed-in view shows a
 * banner, header, order shortcuts, a server-supplied menu grid, a fixed entry grid and a logout
 * button. All data comes from three UserViewModel flows collected as Compose state. Every
 * navigation action is a callback handed back to the caller. Menu cells and fixed entries share a
 * four-column layout, and short rows are padded with weighted spacers so every cell keeps the same
 * width.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LocalTaxi
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torlarix.android.data.AppVersionInfo
import com.torlarix.android.data.GroupData
import com.torlarix.android.data.User

@Composable
fun ProfileScreen(
    viewModel: UserViewModel,
    isLoggedIn: Boolean,
    onLogin: () -> Unit,
    onOrders: (Int?) -> Unit,
    onAddresses: () -> Unit,
    onStorefront: (Long?) -> Unit,
    onPassword: () -> Unit,
    onEditProfile: () -> Unit,
    onCart: () -> Unit,
    onDramaEarnings: () -> Unit,
    onNotifications: () -> Unit,
    taxiEnabled: Boolean,
    onTaxi: () -> Unit,
    onMenu: (String?) -> Unit,
    versionInfo: AppVersionInfo?,
    versionLoading: Boolean,
    onCheckVersion: () -> Unit,
) {
    // Collecting these as State recomposes the screen when profile, menus or error change. The
    // profile State object itself is passed down, so the storefront tap reads the uid current at
    // tap time, not at composition.
    val profile = viewModel.profile.collectAsState()
    val menus = viewModel.profileMenus.collectAsState()
    val profileError = viewModel.error.collectAsState()

    // Keyed on isLoggedIn, so the profile loads on first composition while logged in and again
    // each time the flag becomes true; becoming false triggers nothing here.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) viewModel.loadProfile()
    }

    // Remove duplicate menu entries, then hide the ones already covered by dedicated sections
    val menuItems = (menus.value?.menu ?: emptyList())
        .distinctBy { "${it.title}:${it.url}" }
        .filter { item ->
            val url = item.url.orEmpty()
            // Falls back to name exactly as ProfileMenuRow does for its label, so the filter tests
            // the text the user would see.
            val title = item.title ?: item.name.orEmpty()
            // These are plain substring checks, so any url containing "order" or "address"
            // anywhere is dropped, for example one ending in "reorder". The title check drops
            // entries whose label contains the word the header already shows before the balance.
            !url.contains("order") && !url.contains("address") &&
                !title.contains("余额")
        }

    // Every item below, including the error and version rows, is separated by 10dp.
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { AppTopBar(title = "個人中心") }

        // Added whether or not the user is logged in, so load errors still show on the login
        // prompt.
        item { ProfileErrorSection(profileError) }

        if (!isLoggedIn) {
            item { LoginPrompt(onLogin) }
        } else {
            // Only the first banner is shown; a null or empty banner list adds no item at all.
            menus.value?.banner?.firstOrNull()?.let { banner ->
                item { ProfileBanner(banner, onMenu) }
            }

            item { ProfileHeader(profile) }
            item { OrdersCard(onOrders) }

            if (menuItems.isNotEmpty()) {
                item { SectionTitle("更多服務") }
                // For example, six menus give rows of 4 and 2, and the second row is filled out
                // with two spacers inside ProfileMenuRow.
                menuItems.chunked(4).forEach { row ->
                    item { ProfileMenuRow(row, onMenu) }
                }
            }

            // Receives the profile State rather than its value, for the tap-time uid read in the
            // storefront entry.
            item { ProfileFooter(taxiEnabled, onTaxi, onStorefront, profile, onDramaEarnings, onNotifications, onEditProfile, onAddresses, onCart, onPassword) }
            item { ProfileLogout(viewModel) }
        }

        // Shown in both logged-in and logged-out states.
        item { ProfileVersion(onCheckVersion, versionLoading, versionInfo) }
    }
}

/**
 * Clip comes before clickable so the ripple follows the rounded corners. Padding comes after it,
 * so the padded area is part of the touch target.
 */
@Composable
internal fun ProfileEntry(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, since the title text next to it carries the meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Color(0xFFE9583D),
        )
        Text(
            text = title,
            modifier = Modifier.padding(start = 9.dp),
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Avatar, nickname, id and balance of the signed-in user.
@Composable
internal fun ProfileHeader(profile: State<User?>) {
    val user = profile.value
    Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(user?.avatar, null, Modifier.size(64.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        Column(Modifier.padding(start = 14.dp)) {
            Text(user?.nickname.orEmpty(), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // A missing user shows ID 0, and below it a zero balance and points, so the header
            // keeps its layout before the profile loads.
            Text("ID：${user?.uid ?: 0}", color = Color.Gray, fontSize = 12.sp)
            Text("余额 ${money(user?.balance ?: 0.0)}  积分 ${user?.integral ?: 0}", fontSize = 13.sp)
        }
    }
}

// One row of server menus, four cells wide; a shorter last row keeps the cell width.
@Composable
private fun ProfileMenuRow(row: List<GroupData>, onMenu: (String?) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        row.forEach { item ->
            Column(Modifier.weight(1f).clickable { onMenu(item.url) }.padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                AsyncImage(item.pic, null, Modifier.size(28.dp))
                Text(item.title ?: item.name.orEmpty(), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // For example, a row of 3 gets one spacer. A count of zero or less runs no iterations.
        repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
    }
}

// Fixed entries, four per row.
@Composable
internal fun ProfileEntryRows(entries: List<Triple<ImageVector, String, () -> Unit>>) {
    // A single card wraps every row.
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        entries.chunked(4).forEach { row ->
            Row(Modifier.fillMaxWidth()) {
                row.forEach { (icon, title, onClick) -> ProfileEntry(icon, title, onClick, Modifier.weight(1f)) }
                // Same padding rule as the menu grid: 7 entries give a full row and a row of 3
                // plus one spacer.
                repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun ProfileFooter(
    taxiEnabled: Boolean,
    onTaxi: () -> Unit,
    onStorefront: (Long?) -> Unit,
    profile: State<User?>,
    onDramaEarnings: () -> Unit,
    onNotifications: () -> Unit,
    onEditProfile: () -> Unit,
    onAddresses: () -> Unit,
    onCart: () -> Unit,
    onPassword: () -> Unit,
) {
    // listOfNotNull drops the taxi entry when it is disabled, giving 7 entries instead of 8. The
    // order here is the order on screen.
    ProfileEntryRows(
        listOfNotNull(
            if (taxiEnabled) Triple(Icons.Filled.LocalTaxi, "打车出行", onTaxi) else null,
            Triple(Icons.Filled.Storefront, "我的店铺", { onStorefront(profile.value?.uid) }),
            Triple(Icons.Filled.MonetizationOn, "短剧收益", onDramaEarnings),
            Triple(Icons.Filled.Notifications, "消息通知", onNotifications),
            Triple(Icons.Filled.Edit, "个人资料", onEditProfile),
            Triple(Icons.Filled.LocationOn, "收货地址", onAddresses),
            Triple(Icons.Filled.ShoppingCart, "购物车", onCart),
            Triple(Icons.Filled.Lock, "修改密码", onPassword),
        )
    )
}

@Composable
private fun ProfileLogout(viewModel: UserViewModel) {
    // The button only calls logout. This list keeps its logged-in content until the isLoggedIn
    // passed to ProfileScreen changes.
    OutlinedButton(onClick = { viewModel.logout() }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) { Text("退出登录") }
}

// Tapping checks for a new version; the latest known version shows on the right.
@Composable
internal fun ProfileVersion(onCheckVersion: () -> Unit, loading: Boolean, info: AppVersionInfo?) {
    // Taps are disabled while loading, so a check cannot be started again before the current one
    // finishes.
    Row(Modifier.fillMaxWidth().clickable(enabled = !loading, onClick = onCheckVersion).padding(horizontal = 16.dp, vertical = 14.dp)) {
        Text("检查更新", Modifier.weight(1f))
        // A null or blank version gives empty text; "1.2.0" shows as "v1.2.0". The loading label
        // takes precedence over any known version.
        Text(if (loading) "检查中..." else info?.updateVersion?.takeIf { it.isNotBlank() }?.let { "v$it" }.orEmpty(), color = Color.Gray)
    }
}
