// STAND-IN backend (see BackendServer.kt): taxi places, quotes, passenger orders, the driver desk and the map image.
package com.torlarix.backend

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Straight-line distance in km; roads are taken as this much longer. */
private const val ROAD_FACTOR = 1.25

private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math::toRadians
    val a = sin(r(lat2 - lat1) / 2).pow(2) + cos(r(lat1)) * cos(r(lat2)) * sin(r(lng2 - lng1) / 2).pow(2)
    return 2 * 6371 * asin(sqrt(a))
}

/** The quote for the trip in the body: distance, price by vehicle type, and a map image on this server. */
private fun Call.quote(): Rec {
    val coords = listOf("origin_lat", "origin_lng", "dest_lat", "dest_lng").map { body[it].str().toDoubleOrNull() ?: fail("请选择上车和下车地点") }
    val pricing = db.seed["taxi_pricing"].obj()[b("vehicle_type").ifBlank { "standard" }]?.obj() ?: fail("不支持的车型")
    val distance = Math.round(km(coords[0], coords[1], coords[2], coords[3]) * ROAD_FACTOR * 10).coerceAtLeast(1) / 10.0
    return rec("distance_km" to distance, "estimated_price" to money(pricing["base"].dbl() + pricing["per_km"].dbl() * distance),
        "map_url" to db.base + "taxi/map/image?origin_lat=${coords[0]}&origin_lng=${coords[1]}&dest_lat=${coords[2]}&dest_lng=${coords[3]}",
        "route_provider" to "stand-in (straight line x $ROAD_FACTOR)")
}

private fun Call.driver(): Rec = db.t("drivers")[uid()]?.takeIf { it["status"].long() == 1L } ?: fail("司机资料尚未审核通过")

private fun Call.passengerOrder(): Rec = db.t("taxi_orders")[id()]?.takeIf { it["uid"].long() == uid() } ?: fail("订单不存在")

fun Router.taxiRoutes() {
    get("taxi/cities") { db.seed["cities"] }
    get("taxi/places") {
        val keyword = q("keyword")
        db.seed["places"].recs().filter { p ->
            (q("city").isBlank() || p["city"] == q("city")) && (keyword.isBlank() || p["title"].str().contains(keyword, true) || p["address"].str().contains(keyword, true))
        }
    }
    get("taxi/location") {
        val lat = q("lat").toDoubleOrNull() ?: fail("缺少定位")
        val lng = q("lng").toDoubleOrNull() ?: fail("缺少定位")
        db.seed["places"].recs().minByOrNull { km(lat, lng, it["lat"].dbl(), it["lng"].dbl()) } ?: fail("附近没有可用地点")
    }
    post("taxi/quote") { quote() }
    post("taxi/orders") {
        val user = user()
        val quote = quote()
        if (db.t("taxi_orders").values.any { it["uid"] == user["uid"] && it["status"].long() in 0L..3L }) fail("您有进行中的订单，请先完成或取消")
        db.insert("taxi_orders", "id", rec("order_sn" to "T" + System.currentTimeMillis(), "uid" to user["uid"], "driver_uid" to 0L,
            "origin" to b("origin"), "destination" to b("destination"), "vehicle_type" to b("vehicle_type").ifBlank { "standard" },
            "distance_km" to quote["distance_km"], "estimated_price" to quote["estimated_price"], "final_price" to 0.0, "status" to 0L, "pay_status" to 0L,
            "passenger_nickname" to user["nickname"], "create_time" to now()))
    }
    get("taxi/orders") {
        val uid = uid()
        val keyword = q("keyword")
        db.t("taxi_orders").values.filter { o -> o["uid"].long() == uid && (keyword.isBlank() || listOf("origin", "destination", "order_sn").any { o[it].str().contains(keyword) }) }.reversed()
    }
    post("taxi/orders/{id}/cancel") {
        val order = passengerOrder()
        if (order["status"].long() !in 0L..2L) fail("当前状态不能取消订单")
        order["status"] = -1L
        order
    }
    post("taxi/orders/{id}/pay") {
        val user = user()
        val order = passengerOrder()
        if (order["status"].long() != 4L || order["pay_status"].long() != 0L) fail("订单当前不可支付")
        if (b("pay_type").ifBlank { "balance" } != "balance") fail("不支持的支付方式")
        val price = order["final_price"].dbl()
        if (user["now_money"].dbl() < price) fail("余额不足，请先充值")
        user["now_money"] = money(user["now_money"].dbl() - price)
        db.t("users")[order["driver_uid"].long()]?.let { it["now_money"] = money(it["now_money"].dbl() + price) }
        order["pay_status"] = 1L
        order
    }

    // The driver desk (the stand-in's review approves a complete application at once)
    get("taxi/driver/status") { val uid = uid(); db.t("drivers")[uid] ?: rec("uid" to uid, "status" to -1L, "online" to 0L) }
    post("taxi/driver/apply") {
        val uid = uid()
        if (listOf("real_name", "phone", "car_model", "plate_number").any { b(it).isBlank() }) fail("请填写完整的司机和车辆信息")
        db.insert("drivers", "uid", rec("uid" to uid, "real_name" to b("real_name"), "phone" to b("phone"), "car_model" to b("car_model"),
            "plate_number" to b("plate_number"), "status" to 1L, "online" to (db.t("drivers")[uid]?.get("online").long()), "reason" to ""))
    }
    post("taxi/driver/online") {
        val driver = driver()
        driver["online"] = if (body["online"].bool()) 1L else 0L
        Msg(if (driver["online"] == 1L) "已上线，开始接单" else "已下线")
    }
    get("taxi/driver/orders") {
        val driver = driver()
        db.t("taxi_orders").values.filter {
            it["driver_uid"] == driver["uid"] || (it["status"].long() == 0L && driver["online"].long() == 1L && it["uid"] != driver["uid"])
        }.reversed()
    }
    post("taxi/driver/orders/{id}/{action}") {
        val driver = driver()
        val order = db.t("taxi_orders")[id()] ?: fail("订单不存在")
        val action = params["action"].orEmpty()
        val steps = mapOf("accept" to 0L, "arrive" to 1L, "start" to 2L, "finish" to 3L)
        val from = steps[action] ?: fail("不支持的操作：$action")
        if (action == "accept") {
            if (driver["online"].long() != 1L) fail("请先上线再接单")
            if (db.t("taxi_orders").values.any { it["driver_uid"] == driver["uid"] && it["status"].long() in 1L..3L }) fail("请先完成当前订单")
        } else if (order["driver_uid"] != driver["uid"]) fail("这不是你的订单")
        if (order["status"].long() != from) fail("订单状态已变化，请刷新")
        if (action == "accept") {
            order["driver_uid"] = driver["uid"]; order["driver_name"] = driver["real_name"]
            order["car_model"] = driver["car_model"]; order["plate_number"] = driver["plate_number"]
        }
        if (action == "finish") order["final_price"] = order["estimated_price"]
        order["status"] = from + 1
        order
    }
    get("taxi/map/image") {
        val points = listOf("origin", "dest").mapNotNull { p -> q("${p}_lat").toDoubleOrNull()?.let { lat -> q("${p}_lng").toDoubleOrNull()?.let { lat to it } } }
        val minLat = points.minOfOrNull { it.first } ?: 0.0; val maxLat = points.maxOfOrNull { it.first } ?: 0.0
        val minLng = points.minOfOrNull { it.second } ?: 0.0; val maxLng = points.maxOfOrNull { it.second } ?: 0.0
        val markers = points.map { (lat, lng) ->
            (if (maxLng > minLng) (lng - minLng) / (maxLng - minLng) else 0.5) to (if (maxLat > minLat) (maxLat - lat) / (maxLat - minLat) else 0.5)
        }
        Raw("image/png", png("map", markers))
    }
}
