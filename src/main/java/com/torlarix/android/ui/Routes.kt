/*
 * Holds the navigation route strings. Constants containing {name} are patterns with a path or
 * query argument, and the functions build concrete paths for those patterns by inserting ids. A
 * pattern and its builder must stay in step, or navigation will not reach the destination.
 */
package com.torlarix.android.ui

object Routes {
    const val LOGIN    = "login"
    // Sign-up has no screen of its own: the first SMS sign-in on the login screen creates the account.
    const val REGISTER = LOGIN
    const val HOME     = "home"
    const val CATEGORY = "category"
    const val VIDEOS   = "videos"
    const val CREATE   = "create"
    const val LIVE     = "live"
    const val PRODUCT  = "product/{id}"
    const val VIDEO    = "video/{id}"
    const val AUTHOR   = "author/{uid}"
    /**
     * Shares the "live" prefix with LIVE, but the extra id segment makes it a separate pattern.
     */
    const val LIVE_ROOM = "live/{id}"
    const val CART     = "cart"
    const val ADDRESSES = "addresses"
    const val PROFILE   = "profile"
    // 订单列表
    const val ORDERS    = "orders?status={status}"

    const val TAXI      = "taxi"

    const val LIVE_BROADCAST = "live_broadcast/{id}"
    const val LIVE_CREATE    = "live_create"
    const val VIDEO_PUBLISH  = "video_publish"
    const val TEXT_POST      = "text_post"
    const val CHAT           = "chat"
    const val CAMERA         = "camera"
    // 店面主页 + 编辑资料
    const val STOREFRONT     = "storefront/{uid}"     // 访问用户店面（按 user_id）
    const val STORE          = "store/{id}"           // 访问店面（按 stores.id）
    const val EDIT_PROFILE   = "edit_profile"
    // 修改密码 / 重置密码
    const val CHANGE_PASSWORD = "change_password"
    const val RESET_PASSWORD  = "reset_password"

    // 结算确认(购物车 id 用 ',' 分隔)
    const val CHECKOUT  = "checkout/{cartIds}"

    /**
     * Each builder fills the pattern of the same name; for example, product(42) gives
     * "product/42".
     */
    fun product(id: Long) = "product/$id"
    fun video(id: Long) = "video/$id"
    fun author(uid: Long) = "author/$uid"
    fun liveRoom(id: Long) = "live/$id"
    fun liveBroadcast(id: Long) = "live_broadcast/$id"
    fun storefront(uid: Long) = "storefront/$uid"
    fun store(id: Long) = "store/$id"
    /**
     * listOf(1, 2, 3) gives "checkout/1,2,3", and an empty list gives "checkout/" with an empty
     * segment.
     */
    fun checkout(ids: List<Long>) = "checkout/${ids.joinToString(",")}"
    /** 订单列表路由;status 为空时为全部订单 */
    fun orders(status: Int? = null) = if (status != null) "orders?status=$status" else "orders"

    // 编辑收货地址
    const val ADDRESS_EDIT = "address_edit/{id}"
    /**
     * Fills ADDRESS_EDIT, so addressEdit(7) gives "address_edit/7".
     */
    fun addressEdit(id: Long) = "address_edit/$id"
}
