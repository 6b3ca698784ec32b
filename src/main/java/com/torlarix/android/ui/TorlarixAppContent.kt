/*
 * Builds the app's whole navigation graph, mapping each route to a screen and handing it the
 * shared view models it needs along with lambdas that move between destinations. Login state,
 * feature flags and version state arrive as State objects and are read inside each destination, so
 * those screens follow changes without the graph being rebuilt. Login, cart, category and home are
 * reached through navigateTab, while detail, editor and settings screens are pushed with navigate
 * and left with popBackStack. Several destinations hand their body to a route object, either by
 * invoking it with the destination's scope and back-stack entry or by calling its Content inside
 * with(...).
 */
package com.torlarix.android.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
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

    // When expertMode is false the graph starts at HOME instead. The scaffold padding is applied
    // to the host so every destination sits inside the scaffold's bars.
    NavHost(
        navController = navController,
        startDestination = if (expertMode) Routes.VIDEOS else Routes.HOME,
        modifier = Modifier.padding(padding)
    ) {
        // The taxi entry is shown only while features.value.taxi is true. Categories go through
        // navigateTab, while product, store, video, taxi and merchant_apply are pushed on top of
        // home.
        composable(Routes.HOME) { HomeScreen(shop, onProduct = { id -> navController.navigate(Routes.product(id)) }, onMerchant = { id -> navController.navigate(Routes.store(id)) }, onVideo = { id -> navController.navigate(Routes.video(id)) }, showTaxi = features.value.taxi, onTaxi = { navController.navigate(Routes.TAXI) }, onCategories = { navigateTab(navController, Routes.CATEGORY) }, onMerchantApply = { navController.navigate("merchant_apply") }) }
        // Unlike the other screens, this one gets its view model from factory rather than from a
        // parameter.
        composable("merchant_apply") { MerchantApplyScreen(factory.merchantViewModel(), onBack = { navController.popBackStack() }) }
        // CategoryRoute is built with the shop model and controller and then invoked with this
        // destination's scope and back-stack entry; the same pattern recurs for several routes
        // below.
        composable(Routes.CATEGORY) { CategoryRoute(shop, navController)(this, it) }
        composable(Routes.TAXI) { TaxiScreen(taxi, onBack = { navController.popBackStack() }) }
        // Logged in means loggedIn.value is non-null, e.g. "abc" counts as logged in and null does
        // not. The selected IDs are passed to Routes.checkout.
        composable(Routes.CART) { CartScreen(cart, isLoggedIn = loggedIn.value != null, onCheckout = { ids -> navController.navigate(Routes.checkout(ids)) }, onLogin = { navigateTab(navController, Routes.LOGIN) }) }
        composable(Routes.CHAT) { ChatScreen(chat, isLoggedIn = loggedIn.value != null, onLogin = { navigateTab(navController, Routes.LOGIN) }) }
        // Each creator option pushes its own destination, and onBack returns to wherever the hub
        // was opened from.
        composable(Routes.CREATE) { CreatorHubScreen(onText = { navController.navigate(Routes.TEXT_POST) }, onCamera = { navController.navigate(Routes.CAMERA) }, onLive = { navController.navigate(Routes.LIVE_CREATE) }, onLiveSquare = { navController.navigate(Routes.LIVE) }, onBack = { navController.popBackStack() }) }
        composable(Routes.TEXT_POST) { SocialTextPostRoute(social, navController)(this, it) }
        composable(Routes.CAMERA) { CreatorMenuRoute(social, navController)(this, it) }
        // After a room is created, popUpTo with inclusive = true removes LIVE_CREATE, so Back from
        // the broadcast screen skips the finished creation form.
        composable(Routes.LIVE_CREATE) { LiveCreateScreen(social, onCreated = { id -> navController.navigate(Routes.liveBroadcast(id)) { popUpTo(Routes.LIVE_CREATE) { inclusive = true } } }, onBack = { navController.popBackStack() }) }
        composable("points") { PointsMallScreen(points, onBack = { navController.popBackStack() }) }
        composable("drama_earnings") { DramaEarningsScreen(dramaEarnings, onBack = { navController.popBackStack() }) }
        // Notifications are drawn by the route object's Content, called with this back-stack entry
        // inside with(...).
        composable("notifications") { with(NotificationRoute(social, navController)) { Content(it) } }
        // onMenu matches on substrings of the menu URL. A URL containing "points_mall" opens the
        // points mall, otherwise one containing "settled" opens merchant_apply. Any other URL, or
        // null (treated as empty), does nothing. A null uid for the storefront is ignored. The
        // version check is started with manual = true, and its checking flag drives the loading
        // indicator.
        composable(Routes.PROFILE) { ProfileScreen(user, isLoggedIn = loggedIn.value != null, onLogin = { navigateTab(navController, Routes.LOGIN) }, onOrders = { navController.navigate(Routes.orders(it)) }, onAddresses = { navController.navigate(Routes.ADDRESSES) }, onStorefront = { uid -> uid?.let { navController.navigate(Routes.storefront(it)) } }, onPassword = { navController.navigate(Routes.CHANGE_PASSWORD) }, onEditProfile = { navController.navigate(Routes.EDIT_PROFILE) }, onCart = { navigateTab(navController, Routes.CART) }, onDramaEarnings = { navController.navigate("drama_earnings") }, onNotifications = { navController.navigate("notifications") }, taxiEnabled = features.value.taxi, onTaxi = { navController.navigate(Routes.TAXI) }, onMenu = { url -> if (url.orEmpty().contains("points_mall")) navController.navigate("points") else if (url.orEmpty().contains("settled")) navController.navigate("merchant_apply") }, versionInfo = versionInfo.value, versionLoading = versionState.value.checking, onCheckVersion = { container.appVersionManager.check(manual = true) }) }
        // This is the default start screen in expert mode. Videos, live rooms, authors and
        // products open detail screens, and the two publish actions open separate video and drama
        // publishers.
        composable(Routes.VIDEOS) { VideosScreen(social, isLoggedIn = loggedIn.value != null, onLogin = { navigateTab(navController, Routes.LOGIN) }, onVideo = { id -> navController.navigate(Routes.video(id)) }, onLiveRoom = { id -> navController.navigate(Routes.liveRoom(id)) }, onAuthor = { uid -> navController.navigate(Routes.author(uid)) }, onProduct = { id -> navController.navigate(Routes.product(id)) }, onPublish = { navController.navigate(Routes.VIDEO_PUBLISH) }, onDramaPublish = { navController.navigate("drama_publish") }) }
        composable("drama_publish") { DramaPublishScreen(social, onBack = { navController.popBackStack() }) }
        // uid is declared as LongType so the author route can read it as a number.
        composable(Routes.AUTHOR, arguments = listOf(navArgument("uid") { type = NavType.LongType })) { backStackEntry -> with(AuthorProfileRoute(user, social, navController)) { Content(backStackEntry) } }
        composable(Routes.VIDEO_PUBLISH) { with(VideoPublishRoute(social, navController)) { Content(it) } }
        composable(Routes.CHANGE_PASSWORD) { with(ChangePasswordRoute(user, navController)) { Content(it) } }
        composable(Routes.EDIT_PROFILE) { with(EditProfileRoute(user, navController)) { Content(it) } }
        // A missing id falls back to 0L rather than failing.
        composable(Routes.VIDEO, arguments = listOf(navArgument("id") { type = NavType.LongType })) { backStackEntry -> VideoDetailScreen(backStackEntry.arguments?.getLong("id") ?: 0L, social, isLoggedIn = loggedIn.value != null, onLogin = { navigateTab(navController, Routes.LOGIN) }, onBack = { navController.popBackStack() }, onProduct = { id -> navController.navigate(Routes.product(id)) }, onStorefront = { uid -> navController.navigate(Routes.storefront(uid)) }) }
        composable(Routes.LIVE) { LiveScreen(social, isLoggedIn = loggedIn.value != null, onLogin = { navigateTab(navController, Routes.LOGIN) }, onRoom = { id -> navController.navigate(Routes.liveRoom(id)) }, onBroadcast = { id -> navController.navigate(Routes.liveBroadcast(id)) }) }
        // The viewer's uid comes from the collected user profile, giving 0L while no profile is
        // loaded. onBroadcast reuses this room's id, so the broadcast opens for the room being
        // watched.
        composable(Routes.LIVE_ROOM, arguments = listOf(navArgument("id") { type = NavType.LongType })) { backStackEntry -> val id = backStackEntry.arguments?.getLong("id") ?: 0L; LiveDetailScreen(id, user.profile.collectAsState().value?.uid ?: 0L, social, isLoggedIn = loggedIn.value != null, onLogin = { navigateTab(navController, Routes.LOGIN) }, onBack = { navController.popBackStack() }, onBroadcast = { navController.navigate(Routes.liveBroadcast(id)) }) }
        // The broadcast route gets both the user and social models and reads its LongType id from
        // the back-stack entry.
        composable(Routes.LIVE_BROADCAST, arguments = listOf(navArgument("id") { type = NavType.LongType })) { LiveBroadcastRoute(user, social, navController)(this, it) }
        composable(Routes.STOREFRONT, arguments = listOf(navArgument("uid") { type = NavType.LongType })) { backStackEntry -> StorefrontScreen(backStackEntry.arguments?.getLong("uid") ?: 0L, social, isLoggedIn = loggedIn.value != null, onLogin = { navigateTab(navController, Routes.LOGIN) }, onBack = { navController.popBackStack() }, onProduct = { id -> navController.navigate(Routes.product(id)) }) }
        composable(Routes.PRODUCT, arguments = listOf(navArgument("id") { type = NavType.LongType })) { backStackEntry -> ProductDetailScreen(backStackEntry.arguments?.getLong("id") ?: 0L, shop, isLoggedIn = loggedIn.value != null, onBack = { navController.popBackStack() }, onLogin = { navigateTab(navController, Routes.LOGIN) }, onCheckout = { ids -> navController.navigate(Routes.checkout(ids)) }, onCart = { navController.navigate(Routes.CART) }, onStore = { id -> navController.navigate(Routes.store(id)) }) }
        composable(Routes.STORE, arguments = listOf(navArgument("id") { type = NavType.LongType })) { StoreRoute(shop, navController)(this, it) }
        // A successful login switches to the home tab through navigateTab. Agreement links build
        // the route by inserting the key into "agreement/{key}".
        composable(Routes.LOGIN) { LoginScreen(user, isLoggedIn = loggedIn.value != null, onSuccess = { navigateTab(navController, Routes.HOME) }, onBack = { navController.popBackStack() }, onForgot = { navController.navigate(Routes.RESET_PASSWORD) }, onAgreement = { key -> navController.navigate("agreement/$key") }) }
        // No type is declared for key, so the agreement route receives it as a plain string.
        composable("agreement/{key}") { AgreementRoute(user, navController)(this, it) }
        composable(Routes.RESET_PASSWORD) { ResetPasswordRoute(user, navController)(this, it) }
        // status is an optional string turned into the initial filter with toIntOrNull, e.g. "2"
        // gives 2, while "abc" or an absent value gives null. Taxi orders are shown here too,
        // since the taxi model is passed in.
        composable(Routes.ORDERS, arguments = listOf(navArgument("status") { type = NavType.StringType; nullable = true; defaultValue = null })) { backStackEntry -> OrdersScreen(user, taxi, initialStatus = backStackEntry.arguments?.getString("status")?.toIntOrNull(), isLoggedIn = loggedIn.value != null, onBack = { navController.popBackStack() }, onLogin = { navigateTab(navController, Routes.LOGIN) }) }
        composable(Routes.ADDRESSES) { AddressRoute(addresses, navController)(this, it) }
        // The edit route reads a LongType id to pick the address being changed.
        composable(Routes.ADDRESS_EDIT, arguments = listOf(navArgument("id") { type = NavType.LongType })) { AddressEditRoute(addresses, navController)(this, it) }
        // The cart IDs arrive as one comma-joined string, e.g. "3,7" becomes [3, 7]; pieces that
        // are not numbers are dropped, so an empty or missing argument gives an empty list. After
        // an order is created, checkout itself is popped (from the cart or from buy-now), so it is
        // not left on the back stack.
        composable(Routes.CHECKOUT, arguments = listOf(navArgument("cartIds") { type = NavType.StringType })) { CheckoutRoute(checkout, navController)(this, it) }
    }
}
