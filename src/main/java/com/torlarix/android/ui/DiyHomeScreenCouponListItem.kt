/*
 * Renders the coupon cell of a lazy grid, showing the current coupons and sending a tapped
 * coupon's Long id to the view model's receiveCoupon.
 */
package com.torlarix.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.torlarix.android.data.Coupon

internal class DiyHomeScreenCouponListItem(
    private val viewModel: ShopViewModel,
    private val coupons: State<List<Coupon>>
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        val coupons = coupons.value
        // Keying remember on viewModel keeps one callback instance across recompositions instead
        // of a fresh lambda each time.
        CouponList(
            list = coupons,
            onClick = remember(viewModel) { { couponId: Long -> viewModel.receiveCoupon(couponId) } }
        )
    }
}
