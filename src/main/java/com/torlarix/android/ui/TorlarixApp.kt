/*
 * Root composable that builds the navigation controller and every app-wide view model from one
 * shared factory, then frames the screens in a scaffold with an optional bottom bar. The session
 * token, feature flags, version info, update state and current route are collected as Compose
 * state. Effects load features once, load the current user whenever a token appears, and redirect
 * to login while signed out. All of this is passed down to TorlarixAppContent.
 */
package com.torlarix.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.FeatureSettings
import com.torlarix.android.ui.theme.TorlarixTheme

@Composable
fun TorlarixApp(container: AppContainer, expertMode: Boolean = false) {
    TorlarixTheme {
        val navController = rememberNavController()
        // A new factory is built on every recomposition, but viewModel() only uses it when no
        // instance exists yet, so the view models below stay the same objects.
        val viewModelFactory = AppViewModelFactory(container)
        val shopViewModel: ShopViewModel = viewModel(factory = viewModelFactory)
        val cartViewModel: CartViewModel = viewModel(factory = viewModelFactory)
        val checkoutViewModel: CheckoutViewModel = viewModel(factory = viewModelFactory)
        val addressViewModel: AddressViewModel = viewModel(factory = viewModelFactory)
        val userViewModel: UserViewModel = viewModel(factory = viewModelFactory)
        val socialViewModel: SocialViewModel = viewModel(factory = viewModelFactory)
        val chatViewModel: ChatViewModel = viewModel(factory = viewModelFactory)
        val pointsViewModel: PointsViewModel = viewModel(factory = viewModelFactory)
        val dramaEarningsViewModel: DramaEarningsViewModel = viewModel(factory = viewModelFactory)
        val taxiViewModel: TaxiViewModel = viewModel(factory = viewModelFactory)
        val token by container.session.token.collectAsState()
        val features by socialViewModel.features.collectAsState()
        val backStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = backStackEntry?.destination?.route

        // The Unit key runs this once when the composable enters composition, not on later
        // recompositions.
        LaunchedEffect(Unit) {
            socialViewModel.loadFeatures()
        }
        // Keyed on token, so it reruns on each sign-in or sign-out, and a null token skips the
        // user fetch.
        LaunchedEffect(token) {
            if (token != null) userViewModel.loadProfile()
        }
        // Keyed on both route and token, so signing out on any screen, or navigating while signed
        // out, sends the user to login. For example, a null token on "home" navigates, while a
        // null token on the login route does nothing, nor on the pages the login screen opens.
        // launchSingleTop stops repeated runs from stacking login entries, and popping to the start
        // destination keeps login out of every tab's saved state; the other tabs' saved pages, the
        // signed-out account's, are dropped. Before the NavHost has set its graph there is no route
        // yet, and navigating then would throw.
        LaunchedEffect(currentRoute, token) {
            if (token == null && currentRoute != null && currentRoute !in listOf(Routes.LOGIN, Routes.REGISTER, Routes.RESET_PASSWORD, "agreement/{key}")) {
                listOf(Routes.VIDEOS, Routes.CREATE, Routes.CHAT, Routes.PROFILE).forEach(navController::clearBackStack)
                navController.navigate(Routes.LOGIN) { popUpTo(navController.graph.findStartDestination().id); launchSingleTop = true }
            }
        }
        // Home, chat and profile always stay. Videos and create are kept only when features.videos
        // is true, so with the flag off three tabs remain.
        val tabs = listOf(
            TabItem(Routes.HOME, "首页", Icons.Default.Home),
            TabItem(Routes.VIDEOS, "逛逛", Icons.Default.PlayArrow),
            TabItem(Routes.CREATE, "创作", Icons.Default.AddCircle),
            TabItem(Routes.CHAT, "消息", Icons.Default.Chat),
            TabItem(Routes.PROFILE, "我的", Icons.Default.Person),
        ).filter { (it.route != Routes.VIDEOS && it.route != Routes.CREATE) || features.videos }
        // This uses the filtered list, so a hidden tab's route doesn't show the bar. The route is
        // the template string, so "live_broadcast/{id}" matches every broadcast id.
        val showBottomBar = currentRoute in tabs.map { it.route } ||
            currentRoute == Routes.CATEGORY || currentRoute == Routes.TAXI ||
            currentRoute in setOf(Routes.CAMERA, Routes.LIVE_CREATE, Routes.LIVE_BROADCAST)

        // The scaffold's padding keeps the content clear of the bottom bar.
        Scaffold(
            bottomBar = {
                if (showBottomBar) AppBottomBar(tabs, currentRoute, navController, features)
            },
        ) { padding ->
            TorlarixAppContent(
                padding = padding,
                navController = navController,
                shop = shopViewModel,
                cart = cartViewModel,
                chat = chatViewModel,
                social = socialViewModel,
                points = pointsViewModel,
                dramaEarnings = dramaEarningsViewModel,
                user = userViewModel,
                container = container,
                checkout = checkoutViewModel,
                factory = viewModelFactory,
                loggedIn = container.session.token.collectAsState(),
                taxi = taxiViewModel,
                addresses = addressViewModel,
                features = socialViewModel.features.collectAsState(),
                expertMode = expertMode,
                versionInfo = container.appVersionManager.versionInfo.collectAsState(),
                versionState = container.appVersionManager.state.collectAsState(),
            )
        }
    }
}

@Composable
internal fun AppBottomBar(tabs: List<TabItem>, currentRoute: String?, navController: NavHostController, features: FeatureSettings) {
    NavigationBar {
        tabs.forEach { tab ->
            NavigationBarItem(
                selected = currentRoute == tab.route,
                onClick = { navigateTab(navController, tab.route) },
                icon = { Icon(tab.icon, contentDescription = null) },
                label = { Text(tab.label) },
            )
        }
    }
}

// A tab switch: back to the start destination with its state saved, one copy of each tab. The start
// destination itself is not restored: popUpTo lands on it, and restoring would bring back the pages
// just popped (e.g. login after signing in).
internal fun navigateTab(navController: NavHostController, route: String) {
    val start = navController.graph.findStartDestination()
    navController.navigate(route) {
        popUpTo(start.id) { saveState = true }
        launchSingleTop = true
        restoreState = route != start.route
    }
}
