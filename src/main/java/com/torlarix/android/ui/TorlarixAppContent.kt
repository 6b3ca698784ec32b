package com.torlarix.android.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.torlarix.android.data.AppContainer
import com.torlarix.android.data.AppUpdateState
import com.torlarix.android.data.AppVersionInfo
import com.torlarix.android.data.FeatureSettings

// Scaffold content: the app's navigation graph, starting at the video feed in expert mode.
@Composable
fun TorlarixAppContent(
    padding: PaddingValues,
    navController: NavHostController,
    shop: ShopViewModel,
    cart: CartViewModel,
    chat: ChatViewModel,
    social: SocialViewModel,
    points: PointsViewModel,
    dramaEarnings: DramaEarningsViewModel,
    user: UserViewModel,
    container: AppContainer,
    checkout: CheckoutViewModel,
    factory: AppViewModelFactory,
    loggedIn: State<String?>,
    taxi: TaxiViewModel,
    addresses: AddressViewModel,
    features: State<FeatureSettings>,
    expertMode: Boolean,
    versionInfo: State<AppVersionInfo?>,
    versionState: State<AppUpdateState>
) {

    // The start destination depends on expertMode: "videos" when true, otherwise "home".
    androidx.navigation.compose.NavHost(
        navController = navController,
        startDestination = if (expertMode) "videos" else "home",
        modifier = Modifier.padding(padding)
    ) {
        composable("home") { HomeScreen(shop, onStorefrontClick = { id -> navController.navigate("storefront/$id") }, onCategoryClick = { navigateTab(navController, "category") }, features = features.value) }
        composable("merchant_apply") { MerchantApplyScreen(factory.merchantViewModel(), onBack = { navController.popBackStack() }) }
        composable("category") { CategoryScreen(shop, onProductClick = { id -> navController.navigate("product/$id") }) }
        composable("taxi") {
            TaxiScreen(
                taxi = taxi,
                isLoggedIn = loggedIn.value != null,
                onLoginRequired = { navigateTab(navController, "login") }
            )
        }
        // Joins the selected cart IDs with commas to match the split in the "checkout/{cartIds}"
        // route, e.g. [3, 7] gives "checkout/3,7".
        composable("cart") { CartScreen(cart, isLoggedIn = loggedIn.value != null, onCheckout = { ids -> navController.navigate("checkout/${ids.joinToString(",")}") }, onLoginRequired = { navigateTab(navController, "login") }) }
        composable("chat") { ChatScreen(chat, isLoggedIn = loggedIn.value != null, onLoginRequired = { navigateTab(navController, "login") }) }
        composable("create") { CreateScreen(isLoggedIn = loggedIn.value != null, onNavigate = { navController.navigate(it) }, onRequireLogin = { navigateTab(navController, "login") }) }
        composable("text_post") { TextPostScreen(social, onBack = { navController.popBackStack() }) }
        // popUpTo("create") is not inclusive, so the camera entry is removed and back from video
        // publish returns to "create".
        composable("camera") { CameraScreen(social, onBack = { navController.popBackStack() }, onVideo = { navController.navigate("video_publish") { popUpTo("create") } }) }
        composable("live_create") { LiveCreateScreen(social, onBack = { navController.popBackStack() }) }
        composable("points") { PointsScreen(points, navController, onBack = { navController.popBackStack() }) }
        composable("drama_earnings") { DramaEarningsScreen(dramaEarnings, navController, onBack = { navController.popBackStack() }) }
        composable("notifications") { NotificationsScreen(social, navController, onBack = { navController.popBackStack() }) }
        // Login state is taken as "has a non-null value". It is read inside each destination, so a
        // change recomposes only the visible screen.
        composable("profile") { ProfileScreen(user, navController, container, isLoggedIn = loggedIn.value != null, onLoginRequired = { navigateTab(navController, "login") }, showDramaFeatures = features.value.dramaVisible, versionInfo = versionInfo.value, versionState = versionState.value) }
        composable("videos") { VideoFeedScreen(social, onWatch = { id -> navController.navigate("video/$id") }, onCart = { navigateTab(navController, "cart") }, onAuthor = { uid -> navController.navigate("author/$uid") }, onDrama = { navController.navigate("drama_publish") }, isLoggedIn = loggedIn.value != null, onLoginRequired = { navigateTab(navController, "login") }, onLive = { navController.navigate("live") }) }
        composable("drama_publish") { DramaPublishScreen(social, onBack = { navController.popBackStack() }) }
        // The route only matches when uid parses as a Long; 0L is used only if the argument is
        // absent from the bundle.
        composable("author/{uid}", arguments = listOf(navArgument("uid") { type = NavType.LongType })) { backStackEntry -> AuthorHomepageScreen(backStackEntry.arguments?.getLong("uid") ?: 0L, user, social, onBack = { navController.popBackStack() }, onStoreClick = { id -> navController.navigate("store/$id") }, onProductClick = { id -> navController.navigate("product/$id") }, onVideoClick = { id -> navController.navigate("video/$id") }) }
        composable("video_publish") { VideoPublishScreen(social, onBack = { navController.popBackStack() }) }
        composable("change_password") { ChangePasswordScreen(user, onBack = { navController.popBackStack() }) }
        composable("edit_profile") { EditProfileScreen(user, navController, onBack = { navController.popBackStack() }) }
        composable("video/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { backStackEntry -> VideoDetailScreen(backStackEntry.arguments?.getLong("id") ?: 0L, social, onBack = { navController.popBackStack() }, onCart = { navigateTab(navController, "cart") }, onAuthor = { uid -> navController.navigate("author/$uid") }, isLoggedIn = loggedIn.value != null, onLoginRequired = { navigateTab(navController, "login") }) }
        composable("live") { LiveScreen(social, onDetail = { id -> navController.navigate("live/$id") }, isLoggedIn = loggedIn.value != null, onLoginRequired = { navigateTab(navController, "login") }) }
        composable("live/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { backStackEntry -> LiveDetailScreen(backStackEntry.arguments?.getLong("id") ?: 0L, social, user, onBack = { navController.popBackStack() }, isLoggedIn = loggedIn.value != null, onLoginRequired = { navigateTab(navController, "login") }, onBroadcast = { id -> navController.navigate("live_broadcast/$id") }) }
        // Opening an author pops this broadcast entry too (inclusive), so going back from the
        // author page skips the broadcast. Falls back to "live_broadcast" when the destination has
        // no route.
        composable("live_broadcast/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { backStackEntry -> LiveBroadcastScreen(backStackEntry.arguments?.getLong("id") ?: 0L, social, onBack = { navController.popBackStack() }, onAuthor = { uid -> navController.navigate("author/$uid") { popUpTo(backStackEntry.destination.route ?: "live_broadcast") { inclusive = true } } }, onRealNameRequired = { navController.navigate("edit_profile") }, userProvider = { user.me.value }) }
        composable("storefront/{uid}", arguments = listOf(navArgument("uid") { type = NavType.LongType })) { backStackEntry -> StorefrontScreen(backStackEntry.arguments?.getLong("uid") ?: 0L, social, onBack = { navController.popBackStack() }, onVideoClick = { id -> navController.navigate("video/$id") }, onProductClick = { id -> navController.navigate("product/$id") }, onLiveClick = { id -> navController.navigate("live/$id") }, isLoggedIn = loggedIn.value != null, onLoginRequired = { navigateTab(navController, "login") }) }
        composable("product/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { backStackEntry -> ProductDetailScreen(backStackEntry.arguments?.getLong("id") ?: 0L, shop, onBack = { navController.popBackStack() }, isLoggedIn = loggedIn.value != null, onStoreClick = { id -> navController.navigate("store/$id") }, onLoginRequired = { navigateTab(navController, "login") }) }
        // Each path ID is typed as a Long, and 0L is the fallback when the bundle lacks it.
        composable("store/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { backStackEntry ->
            val storeId = backStackEntry.arguments?.getLong("id") ?: 0L
            // Reading the stores here recomposes the screen when the list changes. The store is
            // null until one with a matching id is present.
            val stores = shop.stores.collectAsState().value
            StoreDetailScreen(storeId, shop, stores.firstOrNull { it.id == storeId }, onBack = { navController.popBackStack() }, onProductClick = { id -> navController.navigate("product/$id") }, onLoginRequired = { navigateTab(navController, "login") })
        }
        // On login this goes to the "home" tab through navigateTab, not a plain navigate or pop.
        composable("login") { LoginScreen(user, onLoggedIn = { navigateTab(navController, "home") }) }
        // A missing key becomes an empty string rather than null.
        composable("agreement/{key}") { backStackEntry -> AgreementScreen(backStackEntry.arguments?.getString("key").orEmpty(), user, onBack = { navController.popBackStack() }) }
        composable("reset_password") { ResetPasswordScreen(user, onBack = { navController.popBackStack() }, onDone = { navController.popBackStack() }) }
        // The status is an optional query argument, so a plain "orders" route also matches, with a
        // null initial status.
        composable("orders?status={status}", arguments = listOf(navArgument("status") { type = NavType.StringType; nullable = true; defaultValue = null })) { backStackEntry -> OrdersScreen(user, taxi, initialStatus = backStackEntry.arguments?.getString("status"), isLoggedIn = loggedIn.value != null, onBack = { navController.popBackStack() }, onLoginRequired = { navigateTab(navController, "login") }) }
        composable("addresses") { AddressesScreen(addresses, navController, onBack = { navController.popBackStack() }) }
        composable("address_edit/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { AddressEditScreen(addresses, onBack = { navController.popBackStack() }) }
        // The cart IDs arrive as one comma-joined string, e.g. "3,7" becomes [3, 7]; pieces that
        // are not numbers are dropped, so an empty or missing argument gives an empty list. After
        // an order is created, entries above "home" are popped, so checkout is not left on the
        // back stack.
        composable("checkout/{cartIds}", arguments = listOf(navArgument("cartIds") { type = NavType.StringType })) { backStackEntry -> val ids = backStackEntry.arguments?.getString("cartIds").orEmpty().split(",").mapNotNull { it.toLongOrNull() }; CheckoutScreen(checkout, ids, onBack = { navController.popBackStack() }, onCreated = { navController.navigate("orders") { popUpTo("home") } }) }
    }
}
