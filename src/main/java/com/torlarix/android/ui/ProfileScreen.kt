package com.torlarix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlarix.android.data.AppVersionInfo

@Composable
fun ProfileScreen(
    viewModel: UserViewModel,
    isLoggedIn: Boolean,
    onLogin: () -> Unit,
    onOrders: (Int) -> Unit,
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
    val profile = viewModel.profile.collectAsState()
    val menus = viewModel.profileMenus.collectAsState()
    val profileError = viewModel.error.collectAsState()

    // Keyed on isLoggedIn, so the profile loads on first composition when logged in and again on
    // each switch to logged in. This effect does not clear it on logout.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) viewModel.loadProfile()
    }

    // Remove duplicate menu entries, then hide the ones already covered by dedicated sections
    val menuItems = (menus.value?.menu ?: emptyList())
        .distinctBy { "${it.title}:${it.url}" }
        .filter { item ->
            val url = item.url.orEmpty()
            // Entries without a title are matched by name instead. Because the distinct key is
            // built as text, two entries with null title and url both become "null:null", so only
            // one is kept.
            val title = item.title ?: item.name.orEmpty()
            !url.contains("order") && !url.contains("address") &&
                !title.contains("余额")
        }

    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { PrototypeTopBar(title = "個人中心") }

        item { ProfileErrorSection(profileError) }

        if (!isLoggedIn) {
            item { LoginPrompt(onLogin) }
        } else {
            // Only the first banner is shown. A null or empty list adds nothing.
            menus.value?.banner?.firstOrNull()?.let { banner ->
                item { ProfileBanner(banner, onMenu) }
            }

            item { ProfileHeader(profile) }
            item { ProfileOrders(onOrders) }

            if (menuItems.isNotEmpty()) {
                item { SectionTitle("更多服務") }
                // Four entries per row, each row its own lazy item: 10 entries give rows of 4, 4
                // and 2.
                menuItems.chunked(4).forEach { row ->
                    item { ProfileMenuRow(row, onMenu) }
                }
            }

            item { ProfileFooter(taxiEnabled, onTaxi, onStorefront, profile, onDramaEarnings, onNotifications, onEditProfile, onAddresses, onCart, onPassword) }
            item { ProfileLogout(viewModel) }
        }

        // Shown whether or not the user is logged in.
        item { ProfileVersion(onCheckVersion, versionLoading, versionInfo) }
    }
}

@Composable
private fun ProfileEntry(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clip comes before clickable so the ripple stays inside the rounded corners. Padding comes
    // after so the padded area is also tappable.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title text beside the icon carries the label.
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
