package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torlarix.android.data.Coupon
import com.torlarix.android.data.DiyPage
import com.torlarix.android.data.Merchant
import com.torlarix.android.data.SignInfo
import com.torlarix.android.data.VideoItem

// Recomposition entry points: each one calls its section again with the same arguments.

@Composable
private fun menusLambda57(data: Map<String, Any>, onMenuClick: () -> Unit, selected: Boolean, onSortClick: () -> Unit, onMoreClick: () -> Unit) {
    Menus(data, onMenuClick, selected, onSortClick, onMoreClick)
}

@Composable
private fun menusLambda68(data: Map<String, Any>, onMenuClick: () -> Unit, selected: Boolean, onSortClick: () -> Unit, onMoreClick: () -> Unit) {
    // Same body as menusLambda57. The two differ only by name, so any change to the Menus call
    // belongs in both.
    Menus(data, onMenuClick, selected, onSortClick, onMoreClick)
}

@Composable
private fun taxiMenuItemLambda71(modifier: Modifier, color: Color, onClick: () -> Unit) {
    TaxiMenuItem(modifier, color, onClick)
}

@Composable
private fun productSortBarLambda81(data: Map<String, Any>, sortIndex: Int, selected: Boolean, onSortChange: (Int) -> Unit, onClick: () -> Unit) {
    // sortIndex is forwarded unchecked, so ProductSortBar gets whatever index the caller holds.
    ProductSortBar(data, sortIndex, selected, onSortChange, onClick)
}

@Composable
private fun homeRecommendCardsLambda86(cards: List<Map<String, Any>>, onCardClick: (Long) -> Unit, onMerchantClick: (Long) -> Unit, onMoreClick: () -> Unit) {
    // onCardClick and onMerchantClick take the same id type, so their order alone routes a tap to
    // card or merchant handling.
    HomeRecommendCards(cards, onCardClick, onMerchantClick, onMoreClick)
}

@Composable
private fun pictureCubeLambda88(data: Map<String, Any>, onCubeClick: (Long) -> Unit, onItemClick: (Long) -> Unit, onMoreClick: () -> Unit) {
    PictureCube(data, onCubeClick, onItemClick, onMoreClick)
}

@Composable
private fun pictureCubeLambda96(data: Map<String, Any>, onCubeClick: (Long) -> Unit, onItemClick: (Long) -> Unit, onMoreClick: () -> Unit) {
    // Same body as pictureCubeLambda88. Keep both forwarding calls in step.
    PictureCube(data, onCubeClick, onItemClick, onMoreClick)
}

@Composable
private fun sectionTitleLambda99(data: Map<String, Any>, onMoreClick: () -> Unit) {
    SectionTitle(data, onMoreClick)
}

@Composable
private fun storeListLambda100(merchants: List<Merchant>, onMerchantClick: (Long) -> Unit) {
    StoreList(merchants, onMerchantClick)
}

@Composable
private fun storeListLambda103(merchants: List<Merchant>, onMerchantClick: (Long) -> Unit) {
    // Same body as storeListLambda100. Keep both forwarding calls in step.
    StoreList(merchants, onMerchantClick)
}

@Composable
private fun richTextLambda105(data: Map<String, Any>) {
    RichText(data)
}

@Composable
private fun couponListLambda108(coupons: List<Coupon>, onCouponClick: (Long) -> Unit) {
    CouponList(coupons, onCouponClick)
}

@Composable
private fun signInCardLambda111(info: SignInfo, onSignClick: () -> Unit) {
    SignInCard(info, onSignClick)
}

@Composable
private fun communityListLambda120(data: Map<String, Any>, videos: List<VideoItem>, onItemClick: (Long) -> Unit) {
    CommunityList(data, videos, onItemClick)
}

@Composable
private fun headerSearchLambda39(data: Map<String, Any>, onSearch: () -> Unit) {
    HeaderSearch(data, onSearch)
}

@Composable
private fun homeTabsLambda42(data: Map<String, Any>, onTabClick: () -> Unit, onMoreClick: () -> Unit) {
    HomeTabs(data, onTabClick, onMoreClick)
}

@Composable
private fun homeTabLambda48(title: String, selected: Boolean, onClick: () -> Unit) {
    HomeTab(title, selected, onClick)
}

@Composable
private fun bannerLambda50(data: Map<String, Any>, onBannerClick: (Long) -> Unit, onMerchantClick: (Long) -> Unit, onMoreClick: () -> Unit) {
    Banner(data, onBannerClick, onMerchantClick, onMoreClick)
}

@Composable
private fun bannerLambda55(data: Map<String, Any>, onBannerClick: (Long) -> Unit, onMerchantClick: (Long) -> Unit, onMoreClick: () -> Unit) {
    // Same body as bannerLambda50. Keep both forwarding calls in step.
    Banner(data, onBannerClick, onMerchantClick, onMoreClick)
}

@Composable
private fun diyHomeScreenLambda33(page: DiyPage, model: ShopViewModel, cards: List<Any>, data: Map<String, Any>, videos: List<Any>, keyword: String, onSearch: (Long) -> Unit, onTabClick: (Long) -> Unit, onBannerClick: (Long) -> Unit, selected: Boolean, onMenuClick: () -> Unit, onSortClick: () -> Unit, onItemClick: () -> Unit) {
    // onSearch, onTabClick and onBannerClick are all (Long) -> Unit, and onMenuClick, onSortClick
    // and onItemClick are all () -> Unit, so only their position decides which handler
    // DiyHomeScreen receives.
    DiyHomeScreen(page, model, cards, data, videos, keyword, onSearch, onTabClick, onBannerClick, selected, onMenuClick, onSortClick, onItemClick)
}

// Grid content of the home screen, forwarded to the lazy grid builder.
fun diyHomeScreenContent(page: DiyPage, keyword: String, stateMap: SnapshotStateMap<*, *>, sortMap: SnapshotStateMap<*, *>, extras: Map<String, Any>, cards: List<Any>, onSearch: () -> Unit, onTabClick: () -> Unit, onBannerClick: (Long) -> Unit, onCardClick: (Long) -> Unit, selected: Boolean, onMenuClick: () -> Unit, loading: State<*>, model: ShopViewModel, sortState: State<*>, videos: List<Any>, tabState: State<*>, onItemClick: (Long) -> Unit, scope: LazyGridScope) {
    // All nineteen arguments pass through in declaration order, scope last. Several callbacks
    // share a type, so swapping two of them still compiles but wires the wrong handler.
    diyHomeScreenLambda30(page, keyword, stateMap, sortMap, extras, cards, onSearch, onTabClick, onBannerClick, onCardClick, selected, onMenuClick, loading, model, sortState, videos, tabState, onItemClick, scope)
}
