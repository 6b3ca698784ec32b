package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.torlarix.android.data.Coupon
import com.torlarix.android.data.DiyPage
import com.torlarix.android.data.Product
import com.torlarix.android.data.VideoItem

private fun LazyGridScope.diyHomeScreenGrid(
    page: DiyPage,
    title: String,
    sortMap: SnapshotStateMap<String, Int>,
    sortTypeMap: SnapshotStateMap<String, Boolean>,
    goodsByKey: Map<String, List<Product>>,
    defaultProducts: List<Product>,
    onOpenLink: () -> Unit,
    onOpenPage: () -> Unit,
    onItemClick: (String) -> Unit,
    onBannerClick: (String) -> Unit,
    isLoggedIn: Boolean,
    onSortClick: () -> Unit,
    couponsState: State<List<Coupon>>,
    viewModel: ShopViewModel,
    signInState: State<*>,
    storeItems: List<HomeStoreItem>,
    videosState: State<List<VideoItem>>,
    onCommunityClick: (String) -> Unit,
) {
    item(span = { GridItemSpan(6) }) { PageTopBar(page) }
    item(span = { GridItemSpan(6) }) { PageTitle(title) }
    // Blocks render in the String order of their keys, not the map's own order, so numeric keys
    // sort as text ("10" before "2").
    for ((key, value) in page.value.toSortedMap()) {
        if (value.boolean("isHide")) continue
        when (value.string("name")) {
            "richText" -> item(span = { GridItemSpan(6) }) { RichTextBlock(value) }
            "community" -> if (videosState.value.isNotEmpty()) {
                item(span = { GridItemSpan(6) }) { CommunityBlock(value, onCommunityClick, videosState) }
            }
            "coupon" -> if (couponsState.value.isNotEmpty()) {
                item(span = { GridItemSpan(6) }) { CouponBlock(viewModel, couponsState) }
            }
            "pictureCube" -> item(span = { GridItemSpan(6) }) {
                PictureCubeBlock(value, onItemClick, onBannerClick, onOpenLink)
            }
            "signIn" -> item(span = { GridItemSpan(6) }) { SignInBlock(signInState, viewModel) }
            "titles" -> item(span = { GridItemSpan(6) }) { TitlesBlock(value, onOpenLink) }
            "homeComb" -> {
                item(span = { GridItemSpan(6) }) { HomeCombHeader(value, onOpenLink) }
                item(span = { GridItemSpan(6) }) { HomeCombNotice(value, onOpenLink, onOpenPage) }
                // The swiper and menus rows are added only when their config lists have entries.
                if (value.list("swiperConfig").isNotEmpty()) {
                    item(span = { GridItemSpan(6) }) { SwiperBlock(value, onItemClick, onBannerClick, onOpenLink) }
                }
                if (value.list("menuConfig").isNotEmpty()) {
                    item(span = { GridItemSpan(6) }) {
                        MenusBlock(value, onOpenLink, isLoggedIn, onSortClick, onOpenPage)
                    }
                }
            }
            "swiperBg" -> item(span = { GridItemSpan(6) }) {
                SwiperBgBlock(value, onItemClick, onBannerClick, onOpenLink)
            }
            "menus" -> item(span = { GridItemSpan(6) }) {
                MenusBlock(value, onOpenLink, isLoggedIn, onSortClick, onOpenPage)
            }
            "headerSerch" -> item(span = { GridItemSpan(6) }) { SearchHeader(value, onOpenLink) }
            "blankPage" -> item(span = { GridItemSpan(6) }) { BlankBlock(value) }
            "homeStore" -> item(span = { GridItemSpan(6) }) { HomeStoreBlock(storeItems, onBannerClick) }
            "homeRecommend", "goodList" -> {
                // Only homeRecommend reads an inline list. goodList always falls through to the
                // sort bar and product cards.
                val recommend = if (value.string("name") == "homeRecommend") {
                    value.section("recommendList").listValues("list").filterIsInstance<Map<*, *>>()
                } else {
                    emptyList()
                }
                if (recommend.isNotEmpty()) {
                    item(span = { GridItemSpan(6) }) {
                        RecommendBlock(recommend, onItemClick, onBannerClick, onOpenLink)
                    }
                    // A non-empty recommend list replaces the sort bar and product cards for this
                    // block.
                    continue
                }
                // A sort the user picked, stored under this block's key, overrides the page's
                // default. A goodsSortType of 0 means ascending.
                val sort = sortMap[key] ?: value.number("goodsSort").toInt()
                val ascending = sortTypeMap[key] ?: (value.number("goodsSortType").toInt() == 0)
                // The filter bar appears only for goodList when tabVal is 0.
                if (value.string("name") == "goodList" &&
                    value.section("filterConfig").number("tabVal").toInt() == 0
                ) {
                    item(span = { GridItemSpan(6) }) {
                        GoodsFilterBar(value, sort, ascending, key, sortMap, sortTypeMap)
                    }
                }
                // Column span per product card out of the 6-column grid.
                val span = when (value.number("styleConfig").toInt()) {
                    1, 3 -> 3
                    2, 5 -> 2
                    else -> 6
                }
                // A goodList with no entry in goodsByKey shows no cards. A homeRecommend without a
                // list shows defaultProducts.
                val products = if (value.string("name") == "goodList") {
                    goodsByKey[key] ?: emptyList()
                } else {
                    defaultProducts
                }
                for (product in products) {
                    item(span = { GridItemSpan(span) }) { ProductCard(product, onItemClick) }
                }
            }
        }
    }
}
