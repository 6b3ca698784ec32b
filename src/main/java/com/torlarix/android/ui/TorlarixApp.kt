/*
 * Root composable that builds the navigation controller and every app-wide view model from one
 * shared factory, then frames the screens in a scaffold with an optional bottom bar. The session
 * token, feature flags, version info, update state and current route are collected as Compose
 * state. Effects load features once, load the current user whenever a token appears, and redirect
 * to login while signed out. All of this is passed down to AppContent.
 */
package com.torlarix.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.torlarix.android.data.AppContainer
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
        val serverInfo by container.appVersionManager.versionInfo.collectAsState()
        val updateState by container.appVersionManager.state.collectAsState()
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
            if (token != null) userViewModel.loadMe()
        }
        // Keyed on both route and token, so signing out on any screen, or navigating while signed
        // out, sends the user to login. For example, a null token on "home" navigates, while a
        // null token on the login route does nothing. launchSingleTop stops repeated runs from
        // stacking login entries.
        LaunchedEffect(currentRoute, token) {
            if (token == null && currentRoute !in listOf(Routes.LOGIN, Routes.REGISTER)) {
                navController.navigate(Routes.LOGIN) { launchSingleTop = true }
            }
        }
        // Home, chat and profile always stay. Videos and create are kept only when features.videos
        // is true, so with the flag off three tabs remain.
        val tabs = listOf(
            TabItem("home", "首页", Icons.Default.Home),
            TabItem("videos", "逛逛", Icons.Default.PlayArrow),
            TabItem("create", "创作", Icons.Default.AddCircle),
            TabItem("chat", "消息", Icons.Default.Chat),
            TabItem("profile", "我的", Icons.Default.Person),
        ).filter { (it.route != "videos" && it.route != "create") || features.videos }
        // This uses the filtered list, so a hidden tab's route doesn't show the bar. The route is
        // the template string, so "live_broadcast/{id}" matches every broadcast id.
        val showBottomBar = currentRoute in tabs.map { it.route } ||
            currentRoute == "category" || currentRoute == "taxi" ||
            currentRoute in setOf("camera", "live_create", "live_broadcast/{id}")

        // The content lambda ignores the scaffold's padding values, so AppContent receives no
        // inset for the bar.
        Scaffold(
            bottomBar = {
                if (showBottomBar) AppBottomBar(tabs, currentRoute, navController, features)
            },
        ) { _ ->
            AppContent(
                navController = navController,
                expertMode = expertMode,
                shopViewModel = shopViewModel,
                features = features,
                viewModelFactory = viewModelFactory,
                token = token,
                taxiViewModel = taxiViewModel,
                cartViewModel = cartViewModel,
                chatViewModel = chatViewModel,
                socialViewModel = socialViewModel,
                pointsViewModel = pointsViewModel,
                dramaEarningsViewModel = dramaEarningsViewModel,
                userViewModel = userViewModel,
                versionInfo = serverInfo,
                updateState = updateState,
                appVersionManager = container.appVersionManager,
                addressViewModel = addressViewModel,
                checkoutViewModel = checkoutViewModel,
            )
        }
    }
}
