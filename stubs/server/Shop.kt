// STAND-IN backend (see BackendServer.kt): shop, cart, orders, payment, addresses, points, merchants.
package com.torlarix.backend

import java.text.SimpleDateFormat
import java.util.Date

/** Paid orders count as shipped by the merchant this long after payment (the stand-in has no shipping desk); -Dbackend.shipAfterMs=… sets it. */
private val SHIP_AFTER_MS get() = System.getProperty("backend.shipAfterMs")?.toLong() ?: 30_000L

fun Rec.productView(): Rec = LinkedHashMap(this).apply {
    listOf("skus", "attr", "content", "params").forEach { remove(it) }
    if (this@productView["skus"] != null) put("stock", this@productView["skus"].recs().sumOf { it["stock"].long() })
    put("is_show", 1)
}

fun Db.product(id: Long): Rec = t("products")[id] ?: fail("商品不存在或已下架")
fun Db.sku(product: Rec, unique: String): Rec? =
    product["skus"].recs().let { skus -> skus.firstOrNull { it["unique"] == unique } ?: skus.firstOrNull().takeIf { unique.isBlank() } }

fun Db.merchantOrders(merId: Long): List<Rec> = t("orders").values.filter { it["mer_id"].long() == merId && it["paid"].long() == 1L }.reversed().map { orderView(it) }

fun Db.orderView(order: Rec): Rec {
    if (order["status"].long() == 0L && order["paid"].long() == 1L && System.currentTimeMillis() - order["paid_at"].long() > SHIP_AFTER_MS) order["status"] = 1L
    val merchant = t("merchants")[order["mer_id"].long()]
    return LinkedHashMap(order).apply { put("mer_name", merchant?.get("mer_name")); put("merchant", merchant?.merchantView()) }
}

private fun Db.groupView(group: Rec): Rec = LinkedHashMap(group).apply {
    put("orderList", group["order_ids"].recsIds().mapNotNull { t("orders")[it] }.map { orderView(it) })
}

private fun Any?.recsIds(): List<Long> = (this as? List<*>).orEmpty().map { it.long() }

private fun Call.cartLine(cart: Rec): Rec {
    val product = db.product(cart["product_id"].long())
    return rec("cart_id" to cart["cart_id"], "product_id" to cart["product_id"], "cart_num" to cart["cart_num"],
        "productAttr" to db.sku(product, cart["product_attr_unique"].str()), "product" to product.productView(), "mer_id" to product["mer_id"])
}

private fun Call.checkoutLines(): List<Rec> {
    val uid = uid()
    val ids = body["cart_id"].recsIds()
    return ids.mapNotNull { db.t("cart")[it]?.takeIf { c -> c["uid"].long() == uid } }.map { cartLine(it) }
        .ifEmpty { fail("购物车为空，请先选择商品") }
}

private fun Call.address(required: Boolean): Rec? {
    val uid = uid()
    val mine = db.t("addresses").values.filter { it["uid"].long() == uid }
    val chosen = mine.firstOrNull { it["address_id"].long() == body["address_id"].long() }
    return chosen ?: if (required) fail("请选择收货地址") else mine.firstOrNull { it["is_default"].long() == 1L }
}

private fun Call.myOrder(): Rec = db.t("orders")[id()]?.takeIf { it["uid"].long() == uid() && !it["deleted"].bool() } ?: fail("订单不存在")
private fun Call.myGroup(): Rec = db.t("groups")[id()]?.takeIf { it["uid"].long() == uid() } ?: fail("订单不存在")

private fun Db.setGroupPaid(group: Rec) {
    group["paid"] = 1L
    group["order_ids"].recsIds().mapNotNull { t("orders")[it] }.forEach { it["paid"] = 1L; it["paid_at"] = System.currentTimeMillis() }
}

/** Products of the shop, filtered and sorted as the list endpoints ask. */
private fun Call.products(keyword: String, categoryId: Long, order: String): List<Rec> {
    val categories = db.t("categories")
    return db.t("products").values.filter { p ->
        (keyword.isBlank() || p["store_name"].str().contains(keyword, true) || p["store_info"].str().contains(keyword, true)) &&
            (categoryId <= 0 || p["cate_id"].long() == categoryId || categories[p["cate_id"].long()]?.get("pid").long() == categoryId)
    }.let { list ->
        when (order) {
            "sales" -> list.sortedByDescending { it["sales"].long() }
            // Nearest merchant first (a flat-earth distance is enough to order by), when the app sent its location.
            "distance" -> query["origin_lat"]?.toDoubleOrNull()?.let { lat -> val lng = q("origin_lng").toDouble(); list.sortedBy { p ->
                db.t("merchants")[p["mer_id"].long()]?.let { m -> Math.hypot(m["lat"].dbl() - lat, (m["lng"].dbl() - lng) * Math.cos(Math.toRadians(lat))) } ?: Double.MAX_VALUE } } ?: list
            "price_asc" -> list.sortedBy { it["price"].dbl() }
            "price_desc" -> list.sortedByDescending { it["price"].dbl() }
            else -> list
        }
    }.map { it.productView() }
}

fun Router.shopRoutes() {
    get("diy") { db.seed["diy"] ?: rec() }
    get("common/home") { LinkedHashMap(db.seed["home"].obj()).apply { put("category", db.t("categories").values.filter { it["pid"].long() == 0L }) } }
    get("store/product/category/lst") { db.t("categories").values.toList() }
    get("product/spu/lst", encoded = true) { page(products(q("keyword"), q("cate_id").toLongOrNull() ?: 0, q("order"))) }
    get("product/spu/recommend") { page(products("", 0, "sales")) }
    get("store/product/detail/{id}") {
        val product = db.product(id())
        LinkedHashMap(product).apply { put("attrValue", product["skus"].recs()); remove("skus"); put("stock", product["skus"].recs().sumOf { it["stock"].long() }) }
    }
    get("diy/coupon") {
        val mine = userOrNull()?.get("coupons").recsIds()
        rec("list" to db.t("coupons").values.take(q("limit").toIntOrNull() ?: 10).map { c ->
            // issue is the user's received record, absent while the coupon is still to be claimed.
            LinkedHashMap(c).apply { if (c["coupon_id"].long() in mine) put("issue", rec("coupon_id" to c["coupon_id"], "uid" to userOrNull()?.get("uid"))) }
        })
    }
    get("diy/spu") {
        val ids = q("product_ids").split(',').mapNotNull { it.trim().toLongOrNull() }
        val list = if (ids.isNotEmpty()) ids.mapNotNull { db.t("products")[it]?.productView() } else products("", q("mer_cate_id").toLongOrNull() ?: 0, q("order"))
        rec("list" to list.take(q("limit").toIntOrNull() ?: 10))
    }
    post("coupon/receive/{id}") {
        val user = user()
        val coupon = db.t("coupons")[id()] ?: fail("优惠券不存在")
        val mine = user["coupons"].recsIds()
        if (coupon["coupon_id"].long() in mine) fail("您已领取过该优惠券")
        user["coupons"] = mine + coupon["coupon_id"].long()
        Msg("领取成功")
    }
    get("user/sign/info") {
        val user = user()
        val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - 86_400_000))
        val streak = if (user["last_sign"] == today() || user["last_sign"] == yesterday) user["sign_num"].long() else 0
        rec("is_sign" to (user["last_sign"] == today()), "sign_num" to streak, "title" to db.seed["sign_rewards"])
    }
    post("user/sign/create") {
        val user = user()
        if (user["last_sign"] == today()) fail("今天已经签到过了")
        val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - 86_400_000))
        val streak = if (user["last_sign"] == yesterday) user["sign_num"].long() + 1 else 1
        val rewards = db.seed["sign_rewards"].recs()
        val gained = rewards[((streak - 1) % rewards.size).toInt()]["sign_integral"].long()
        user["last_sign"] = today(); user["sign_num"] = streak; user["integral"] = user["integral"].long() + gained
        rec("integral" to gained)
    }
    get("points/home") { db.seed["points_home"] }
    get("points/lst") { page(db.t("points_products").values.map { it.productView() }, 40) }

    // Cart
    get("user/cart/lst") {
        val uid = uid()
        val lines = db.t("cart").values.filter { it["uid"].long() == uid && !it["is_new"].bool() }.map { cartLine(it) }
        val (ok, failed) = lines.partition { it["productAttr"].obj()["stock"].long() > 0 }
        rec("list" to ok.groupBy { it["mer_id"].long() }.map { (merId, list) ->
            rec("mer_id" to merId, "mer_name" to db.t("merchants")[merId]?.get("mer_name"), "list" to list)
        }, "fail" to failed, "productNumber" to lines.sumOf { it["cart_num"].long() })
    }
    get("user/cart/count") { val uid = uid(); db.t("cart").values.filter { it["uid"].long() == uid && !it["is_new"].bool() }.sumOf { it["cart_num"].long() } }
    post("user/cart/create") {
        val uid = uid()
        val product = db.product(body["product_id"].long())
        val sku = db.sku(product, b("product_attr_unique")) ?: fail("请选择商品规格")
        val num = body["cart_num"].long().coerceAtLeast(1)
        val immediate = body["is_new"].bool()
        val same = db.t("cart").values.firstOrNull { !immediate && it["uid"].long() == uid && !it["is_new"].bool() && it["product_attr_unique"] == sku["unique"] }
        if ((same?.get("cart_num").long()) + num > sku["stock"].long()) fail("库存不足")
        val line = same?.also { it["cart_num"] = it["cart_num"].long() + num } ?: db.insert("cart", "cart_id", rec(
            "uid" to uid, "product_id" to product["product_id"], "product_attr_unique" to sku["unique"], "cart_num" to num, "is_new" to immediate))
        rec("cart_id" to line["cart_id"])
    }
    post("user/cart/change/{id}") {
        val line = db.t("cart")[id()]?.takeIf { it["uid"].long() == uid() } ?: fail("购物车商品不存在")
        val num = body["cart_num"].long().takeIf { it > 0 } ?: fail("数量至少为 1")
        if (num > db.sku(db.product(line["product_id"].long()), line["product_attr_unique"].str())?.get("stock").long()) fail("库存不足")
        line["cart_num"] = num
        Msg("已修改")
    }
    post("user/cart/delete") { val uid = uid(); body["cart_id"].recsIds().forEach { id -> db.t("cart").entries.removeIf { it.key == id && it.value["uid"].long() == uid } }; Msg("已删除") }
    post("user/cart/clear") { val uid = uid(); db.t("cart").values.removeIf { it["uid"].long() == uid }; Msg("购物车已清空") }

    // Checkout, payment and orders
    post("v2/order/check") {
        val lines = checkoutLines()
        val key = newToken()
        db.orderKeys[key] = lines.map { it["cart_id"].long() }
        val lineTotal = { l: Rec -> l["productAttr"].obj()["price"].dbl() * l["cart_num"].long() }
        rec("key" to key, "pay_price" to money(lines.sumOf(lineTotal)), "total_num" to lines.sumOf { it["cart_num"].long() }, "address" to address(false),
            "order_info" to lines.groupBy { it["mer_id"].long() }.map { (merId, list) -> rec("mer_id" to merId, "pay_price" to money(list.sumOf(lineTotal)), "list" to list) })
    }
    post("v2/order/create") {
        val user = user()
        val lines = checkoutLines()
        if (db.orderKeys[b("key")] != lines.map { it["cart_id"].long() }) fail("订单信息已变化，请重新确认")
        val address = address(true)!!
        lines.forEach { l ->
            if (l["cart_num"].long() > db.sku(db.product(l["product_id"].long()), l["productAttr"].obj()["unique"].str())?.get("stock").long()) fail("「${l["product"].obj()["store_name"]}」库存不足")
        }
        // Balance payment is taken as the order is created; without enough balance nothing is created.
        val byBalance = b("pay_type") == "balance"
        if (byBalance && user["now_money"].dbl() < money(lines.sumOf { it["productAttr"].obj()["price"].dbl() * it["cart_num"].long() })) fail("余额不足，请选择其他支付方式")
        db.orderKeys.remove(b("key"))
        val group = db.insert("groups", "group_order_id", rec("uid" to user["uid"], "group_order_sn" to "G" + System.currentTimeMillis(), "create_time" to now(), "paid" to 0L,
            "pay_type" to b("pay_type"), "total_num" to lines.sumOf { it["cart_num"].long() }, "pay_price" to 0.0, "order_ids" to mutableListOf<Long>()))
        lines.groupBy { it["mer_id"].long() }.forEach { (merId, list) ->
            val items = list.map { l ->
                val product = db.product(l["product_id"].long())
                val sku = db.sku(product, l["productAttr"].obj()["unique"].str())!!
                sku["stock"] = sku["stock"].long() - l["cart_num"].long()
                product["sales"] = product["sales"].long() + l["cart_num"].long()
                db.t("cart").remove(l["cart_id"].long())
                rec("order_product_id" to db.nextId(), "product_id" to product["product_id"], "product_num" to l["cart_num"], "product_price" to sku["price"],
                    "total_price" to money(sku["price"].dbl() * l["cart_num"].long()), "is_reply" to 0L,
                    "cart_info" to rec("product" to l["product"], "productAttr" to LinkedHashMap(sku)))
            }
            val order = db.insert("orders", "order_id", rec("group_order_id" to group["group_order_id"], "order_sn" to "O" + db.nextId() + System.currentTimeMillis() % 100000,
                "uid" to user["uid"], "mer_id" to merId, "real_name" to address["real_name"], "user_phone" to address["phone"],
                "user_address" to "${address["province"]}${address["city"]}${address["district"]}${address["street"].str()}${address["detail"]}",
                "total_num" to items.sumOf { it["product_num"].long() }, "pay_price" to money(items.sumOf { it["total_price"].dbl() }),
                "create_time" to now(), "paid" to 0L, "status" to 0L, "orderProduct" to items))
            @Suppress("UNCHECKED_CAST") (group["order_ids"] as MutableList<Long>) += order["order_id"].long()
            group["pay_price"] = money(group["pay_price"].dbl() + order["pay_price"].dbl())
        }
        if (byBalance) user["now_money"] = money(user["now_money"].dbl() - group["pay_price"].dbl())
        if (byBalance || group["pay_price"].dbl() == 0.0) db.setGroupPaid(group)
        rec("order_id" to group["group_order_id"])
    }
    post("order/pay/{id}") {
        val user = user()
        val group = myGroup()
        if (group["paid"].long() == 1L) fail("订单已支付")
        if (group["cancelled"].bool()) fail("订单已取消")
        val price = group["pay_price"].dbl()
        when (b("type").ifBlank { "balance" }) {
            "balance" -> {
                if (user["now_money"].dbl() < price) fail("余额不足，请选择其他支付方式")
                user["now_money"] = money(user["now_money"].dbl() - price)
                db.setGroupPaid(group)
                rec("order_id" to group["group_order_id"], "paid" to true)
            }
            "alipay" -> {
                // An Alipay order string for the SDK; the stand-in never receives Alipay's notice, so the order stays unpaid.
                val biz = Json.write(rec("out_trade_no" to group["group_order_sn"], "total_amount" to "%.2f".format(price), "subject" to "订单 ${group["group_order_sn"]}", "product_code" to "QUICK_MSECURITY_PAY"))
                val info = "app_id=${db.seed["alipay"].obj()["app_id"]}&biz_content=${java.net.URLEncoder.encode(biz, Charsets.UTF_8)}&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=${java.net.URLEncoder.encode(now(), Charsets.UTF_8)}&version=1.0"
                group["pay_type"] = "alipay"
                // Signed with Db.sign, whose key Alipay does not know, so Alipay rejects this
                // order string.
                rec("order_id" to group["group_order_id"], "paid" to false, "order_info" to "$info&sign=" + java.net.URLEncoder.encode(db.sign(info), Charsets.UTF_8))
            }
            else -> fail("不支持的支付方式")
        }
    }
    post("order/pay/{id}/sync") { val group = myGroup(); rec("order_id" to group["group_order_id"], "paid" to (group["paid"].long() == 1L)) }
    get("order/list") {
        val uid = uid()
        val status = query["status"]?.toLongOrNull()
        val keyword = q("keyword")
        page(db.t("orders").values.filter { it["uid"].long() == uid && it["paid"].long() == 1L && !it["deleted"].bool() }.reversed().map { db.orderView(it) }.filter { o ->
            (status == null || o["status"].long() == status) && (keyword.isBlank() || o["order_sn"].str().contains(keyword) ||
                o["orderProduct"].recs().any { it["cart_info"].obj()["product"].obj()["store_name"].str().contains(keyword, true) })
        })
    }
    get("order/group_order_list") {
        val uid = uid()
        page(db.t("groups").values.filter { it["uid"].long() == uid && it["paid"].long() == 0L && !it["cancelled"].bool() }.reversed().map { db.groupView(it) })
    }
    get("order/group_order_detail/{id}") { db.groupView(myGroup()) }
    get("order/detail/{id}") { db.orderView(myOrder()) }
    post("order/cancel/{id}") {
        val group = myGroup()
        if (group["paid"].long() == 1L) fail("订单已支付，无法取消")
        if (group["cancelled"].bool()) fail("订单已取消")
        group["cancelled"] = true
        group["order_ids"].recsIds().mapNotNull { db.t("orders")[it] }.flatMap { it["orderProduct"].recs() }.forEach { item ->
            db.t("products")[item["product_id"].long()]?.let { p ->
                db.sku(p, item["cart_info"].obj()["productAttr"].obj()["unique"].str())?.let { it["stock"] = it["stock"].long() + item["product_num"].long() }
            }
        }
        Msg("订单已取消")
    }
    post("order/take/{id}") {
        val order = db.orderView(myOrder())
        if (order["status"].long() != 1L) fail("订单尚未发货，暂不能确认收货")
        db.t("orders")[order["order_id"].long()]!!["status"] = 2L
        Msg("已确认收货")
    }
    post("order/del/{id}") {
        val order = myOrder()
        if (order["status"].long() !in setOf(-1L, 3L)) fail("只能删除已完成的订单")
        order["deleted"] = true
        Msg("订单已删除")
    }
    get("order/receipt/{id}") {
        val order = myOrder()
        rec("exists" to false, "status_text" to "未申请开票", "receipt_sn" to "", "receipt_price" to 0.0, "order_price" to order["pay_price"], "create_time" to order["create_time"],
            "receipt_info" to rec(), "delivery_info" to rec("user_name" to order["real_name"], "user_phone" to order["user_phone"], "user_address" to order["user_address"]))
    }
    post("reply/{id}") {
        val uid = uid()
        val itemId = id()
        val order = db.t("orders").values.firstOrNull { o -> o["uid"].long() == uid && o["orderProduct"].recs().any { it["order_product_id"].long() == itemId } } ?: fail("订单商品不存在")
        val item = order["orderProduct"].recs().first { it["order_product_id"].long() == itemId }
        if (order["status"].long() != 2L) fail("确认收货后才能评价")
        if (item["is_reply"].long() == 1L) fail("该商品已评价")
        val comment = b("comment").ifBlank { fail("请填写评价内容") }
        item["is_reply"] = 1L
        db.insert("replies", "reply_id", rec("uid" to uid, "product_id" to item["product_id"], "order_product_id" to itemId, "comment" to comment,
            "product_score" to body["product_score"].long(), "service_score" to body["service_score"].long(), "postage_score" to body["postage_score"].long(), "pics" to body["pics"], "create_time" to now()))
        if (order["orderProduct"].recs().all { it["is_reply"].long() == 1L }) order["status"] = 3L
        Msg("评价成功")
    }
    get("pay/config") { db.seed["pay_options"] }

    // Addresses
    get("user/address/lst") { val uid = uid(); db.t("addresses").values.filter { it["uid"].long() == uid } }
    get("user/address/detail/{id}") { db.t("addresses")[id()]?.takeIf { it["uid"].long() == uid() } ?: fail("地址不存在") }
    post("user/address/create") {
        val uid = uid()
        if (b("real_name").isBlank() || b("phone").isBlank() || b("detail").isBlank()) fail("请填写完整的收货信息")
        val mine = db.t("addresses").values.filter { it["uid"].long() == uid }
        val address = mine.firstOrNull { it["address_id"].long() == body["address_id"].long() } ?: db.insert("addresses", "address_id", rec("uid" to uid))
        listOf("real_name", "phone", "province", "province_id", "city", "city_id", "district", "district_id", "street", "street_id", "detail", "post_code", "longitude", "latitude")
            .forEach { address[it] = body[it] }
        val makeDefault = body["is_default"].bool() || mine.none { it !== address }
        if (makeDefault) mine.forEach { it["is_default"] = 0L }
        address["is_default"] = if (makeDefault) 1L else address["is_default"].long()
        address
    }
    post("user/address/update/{id}") {
        val uid = uid()
        val address = db.t("addresses")[id()]?.takeIf { it["uid"].long() == uid } ?: fail("地址不存在")
        db.t("addresses").values.filter { it["uid"].long() == uid }.forEach { it["is_default"] = 0L }
        address["is_default"] = 1L
        Msg("已设为默认地址")
    }
    post("user/address/delete/{id}") {
        val uid = uid()
        db.t("addresses")[id()]?.takeIf { it["uid"].long() == uid } ?: fail("地址不存在")
        db.t("addresses").remove(id())
        Msg("地址已删除")
    }

    // Merchants, storefronts, merchant application
    get("store/merchant/lst") { page(db.t("merchants").values.map { it.merchantView() }) }
    get("store/merchant/detail/{id}") { db.t("merchants")[id()]?.merchantView() ?: fail("店铺不存在") }
    get("product/spu/merchant/{id}") { page(db.t("products").values.filter { it["mer_id"].long() == id() }.map { it.productView() }) }
    get("storefront/{uid}") { db.storefront(id("uid")) }
    post("storefront") {
        val uid = uid()
        val front = db.t("storefronts").getOrPut(uid) { rec("products" to mutableListOf<Long>()) }
        front["name"] = b("name", "storeName").ifBlank { fail("请填写店铺名称") }
        front["avatar"] = b("avatar", "storeAvatar"); front["description"] = b("description", "storeDescription")
        db.storefront(uid)
    }
    post("storefront/products/{productId}") {
        val front = db.t("storefronts")[uid()] ?: fail("请先创建你的橱窗")
        val id = db.product(id("productId"))["product_id"].long()
        if (id in front["products"].recsIds()) fail("商品已在橱窗中")
        front["products"] = front["products"].recsIds() + id
        Msg("已加入橱窗")
    }
    delete("storefront/products/{productId}") {
        val front = db.t("storefronts")[uid()] ?: fail("请先创建你的橱窗")
        front["products"] = front["products"].recsIds() - id("productId")
        Msg("已移出橱窗")
    }
    get("intention/options") { db.seed["merchant_apply"] }
    get("intention/lst") { val uid = uid(); db.t("intentions").values.filter { it["uid"].long() == uid }.reversed() }
    post("intention/create") {
        val uid = uid()
        if (b("mer_name").isBlank() || b("name").isBlank() || b("phone").isBlank()) fail("请填写完整的入驻信息")
        if (body["merchant_category_id"].long() <= 0 || body["mer_type_id"].long() <= 0) fail("请选择店铺分类和类型")
        if (db.t("intentions").values.any { it["uid"].long() == uid && it["status"].long() == 0L }) fail("您已有待审核的入驻申请")
        val application = db.insert("intentions", "mer_intention_id", rec("uid" to uid, "mer_name" to b("mer_name"), "name" to b("name"), "phone" to b("phone"),
            "merchant_category_id" to body["merchant_category_id"], "mer_type_id" to body["mer_type_id"], "status" to 0L, "create_time" to now()))
        rec("mer_intention_id" to application["mer_intention_id"])
    }
}

fun Db.storefront(uid: Long): Rec {
    val user = t("users")[uid] ?: fail("用户不存在")
    val front = t("storefronts")[uid]
    return rec("uid" to uid, "nickname" to user["nickname"], "avatar" to user["avatar"],
        "storefront" to front?.let { rec("name" to it["name"], "avatar" to it["avatar"], "description" to it["description"]) },
        "products" to (front?.get("products") as? List<*>).orEmpty().mapNotNull { t("products")[it.long()]?.productView() })
}
