// STAND-IN backend (see BackendServer.kt): videos, follows, notifications, creators, live rooms, chat, drama, WeChat sync.
package com.torlarix.backend

import java.net.URI

/**
 * Serves the social side of the app (videos and text posts, comments, likes, follows,
 * notifications, live rooms, chat, drama creators and WeChat sync) by reading and changing the
 * records in the tables reached through db.t. Videos and live rooms are turned into responses by
 * videoView and roomView, which join the author's user record, the viewer's like, follow and
 * switch state, and the linked products. Publishing a work and starting a live call
 * notifyFollowers, which adds a notification row for each user whose "following" list holds the
 * author and whose "notify" switch for that kind is on. Membership is kept as lists of uids on the
 * records themselves ("following", "liked_by", "viewers", "products", "wechat_auth"), and each
 * write removes the uid before adding it, so a uid is never added twice. WeChat authorization
 * needs two calls in order: authorization-url stores a state token in socialBindings, and
 * authorize removes that token, so each link grants access once.
 */
private fun Any?.ids(): List<Long> = (this as? List<*>).orEmpty().map { it.long() }

private fun Db.author(uid: Long): Rec = t("users")[uid] ?: fail("用户不存在")
private fun Rec.follows(uid: Long) = uid in this["following"].ids()
/** The viewer's notification switches for one author: {video, live}, both on until changed. */
private fun Rec?.switches(author: Long): Rec = this?.get("notify").obj()[author.toString()].obj().let {
    rec("video" to (it["video"] as? Boolean ?: true), "live" to (it["live"] as? Boolean ?: true))
}

private fun Db.videoView(v: Rec, viewer: Rec?): Rec {
    val author = t("users")[v["uid"].long()]
    return rec("community_id" to v["community_id"], "is_type" to v["is_type"], "images" to (v["images"] ?: emptyList<String>()), "uid" to v["uid"],
        "title" to v["title"], "content" to v["content"], "cover_url" to v["cover_url"], "video_link" to v["video_link"], "category" to v["category"],
        "nickname" to author?.get("nickname"), "avatar" to author?.get("avatar"), "count_start" to v["count_start"].long(),
        "count_reply" to t("comments").values.count { it["community_id"] == v["community_id"] }, "count_share" to v["count_share"].long(),
        "liked" to (viewer?.get("uid").long() in v["liked_by"].ids()), "collected" to (viewer?.get("uid").long() in v["collected_by"].ids()),
        "pv" to v["pv"].long(), "create_time" to v["create_time"], "products" to v["products"].ids().mapNotNull { t("products")[it]?.productView() })
}

/** Tells the followers of an author who have that kind of notice switched on. */
private fun Db.notifyFollowers(author: Rec, type: String, targetId: Long, title: String, content: String) {
    t("users").values.filter { it.follows(author["uid"].long()) && it.switches(author["uid"].long())[type] == true }.forEach {
        insert("notifications", "notification_id", rec("uid" to it["uid"], "author_uid" to author["uid"], "type" to type, "target_id" to targetId,
            "title" to title, "content" to content, "nickname" to author["nickname"], "avatar" to author["avatar"], "create_time" to now()))
    }
}

private fun Call.publish(category: String, isType: Int, title: String, videoUrl: String, coverUrl: String, content: String, images: Any?): Rec {
    val user = user()
    val video = db.insert("videos", "community_id", rec("uid" to user["uid"], "is_type" to isType.toLong(), "category" to category, "title" to title,
        "content" to content, "cover_url" to coverUrl, "video_link" to videoUrl, "images" to (images as? List<*> ?: emptyList<String>()),
        "products" to emptyList<Long>(), "count_start" to 0L, "count_share" to 0L, "pv" to 0L, "create_time" to now()))
    db.notifyFollowers(user, "video", video["community_id"].long(), "${user["nickname"]} 发布了新作品", title.ifBlank { content.take(30) })
    return rec("community_id" to video["community_id"])
}

/** Adds or removes the caller in a list of uids kept on a record; returns whether the caller is now in it. */
private fun Call.toggle(target: Rec, key: String, on: Boolean, counter: String? = null): Boolean {
    val uid = uid()
    val had = uid in target[key].ids()
    target[key] = (target[key].ids() - uid).let { if (on) it + uid else it }
    if (counter != null && had != on) target[counter] = (target[counter].long() + if (on) 1 else -1).coerceAtLeast(0)
    return on
}

private fun Call.follow(): Map<String, Boolean> {
    val user = user()
    val authorId = db.author(id("uid"))["uid"].long()
    if (authorId == user["uid"].long()) fail("不能关注自己")
    val on = body["status"].bool()
    user["following"] = (user["following"].ids() - authorId).let { if (on) it + authorId else it }
    return mapOf("following" to on)
}

private fun Db.roomView(room: Rec, viewer: Rec?): Rec {
    val owner = t("users")[room["uid"].long()]
    val host = URI(base).host
    val isOwner = viewer != null && viewer["uid"] == room["uid"]
    return LinkedHashMap(room).apply {
        listOf("viewers", "frames").forEach { remove(it) }
        put("viewer_count", room["viewers"].ids().size)
        put("stream_url", "rtmp://$host:$streamPort/live/${room["stream_key"]}")
        put("push_url", if (isOwner) "rtmp://$host:$streamPort/live/${room["stream_key"]}" else null)
        if (!isOwner) remove("stream_key")
        put("nickname", owner?.get("nickname")); put("avatar", owner?.get("avatar"))
        put("products", room["products"].ids().mapNotNull { t("products")[it]?.productView() })
        put("following", viewer?.follows(room["uid"].long()) == true)
        putAll(viewer.switches(room["uid"].long()).mapKeys { "${it.key}_notifications" })
    }
}

private fun Call.myRoom(): Rec = (db.t("live")[id()] ?: fail("直播间不存在")).also { if (it["uid"].long() != uid()) fail("只有主播可以操作该直播间") }

private val liveSettings = mapOf(
    "visibility" to setOf("public", "private"), "quality" to setOf("sd", "hd", "fhd"), "mode" to setOf("video", "voice", "game", "virtual", "computer"),
)

private fun Db.conversation(messages: List<Rec>, merId: Long, uid: Long): Rec {
    val merchant = t("merchants")[merId]
    val service = seed["service"].obj()
    val user = t("users")[uid]
    val last = messages.last()
    return rec("mer_id" to merId, "uid" to uid, "service_id" to merId, "service_name" to (merchant?.let { "${it["mer_name"]}客服" } ?: service["nickname"]),
        "service_avatar" to (merchant?.get("mer_avatar") ?: service["avatar"]), "mer_name" to (merchant?.get("mer_name") ?: service["nickname"]),
        "mer_avatar" to (merchant?.get("mer_avatar") ?: service["avatar"]), "nickname" to user?.get("nickname"), "avatar" to user?.get("avatar"),
        "last_message" to last["msn"], "last_time" to last["create_time"],
        "user_unread" to messages.count { it["send_type"].long() == 1L && !it["user_read"].bool() },
        "service_unread" to messages.count { it["send_type"].long() == 0L && !it["service_read"].bool() })
}

private fun Db.chat(merId: Long, uid: Long) = t("chat").values.filter { it["mer_id"].long() == merId && it["uid"].long() == uid }

private fun Db.say(merId: Long, uid: Long, fromService: Boolean, text: String) = insert("chat", "service_log_id", rec(
    "mer_id" to merId, "uid" to uid, "msn" to text, "msn_type" to 1L, "send_type" to if (fromService) 1L else 0L, "create_time" to now(),
    "service_name" to (t("merchants")[merId]?.let { "${it["mer_name"]}客服" } ?: seed["service"].obj()["nickname"]),
    "user_read" to !fromService, "service_read" to fromService))

private fun Db.dramaEarnings(uid: Long): List<Rec> = t("videos").values.filter { it["uid"].long() == uid && it["category"] == "drama" }.map {
    val points = it["pv"].long() + 5 * it["count_start"].long()
    rec("title" to it["title"], "settlement_date" to it["create_time"].str().take(10), "points" to points.toDouble(), "amount" to money(points / 100.0))
}

private fun Call.dramaProfile(): Rec = db.t("drama_creators")[uid()] ?: rec("approved" to false)

fun Router.socialRoutes() {
    // Videos, text posts and dramas
    get("videos") {
        val viewer = userOrNull()
        val all = db.t("videos").values.reversed()
        page(when (q("tab")) {
            "hot" -> all.sortedByDescending { it["count_start"].long() * 10 + it["pv"].long() }
            "drama" -> all.filter { it["category"] == "drama" }
            "city" -> all.filter { it["city"].str().isNotBlank() }
            else -> all
        }.map { db.videoView(it, viewer) })
    }
    get("videos/{id}") { val v = db.t("videos")[id()] ?: fail("内容不存在或已删除"); v["pv"] = v["pv"].long() + 1; db.videoView(v, userOrNull()) }
    post("videos") { publish("video", 2, b("title").ifBlank { fail("请填写标题") }, b("videoUrl", "video_url").ifBlank { fail("请先上传视频") }, b("coverUrl", "cover_url"), b("content"), body["images"]) }
    post("dramas") { publish("drama", 2, b("title").ifBlank { fail("请填写短剧标题") }, b("videoUrl", "video_url").ifBlank { fail("请先上传短剧视频") }, b("coverUrl", "cover_url"), b("content"), body["images"]) }
    post("videos/text") { publish("text", 1, "", "", "", b("content").ifBlank { fail("请输入内容") }, body["images"]) }
    get("videos/{id}/comments") {
        db.t("comments").values.filter { it["community_id"].long() == id() }.reversed().map { c ->
            LinkedHashMap(c).apply { db.t("users")[c["uid"].long()]?.let { put("nickname", it["nickname"]); put("avatar", it["avatar"]) } }
        }
    }
    post("videos/{id}/comments") {
        val uid = uid()
        val video = db.t("videos")[id()] ?: fail("内容不存在或已删除")
        val comment = db.insert("comments", "reply_id", rec("community_id" to video["community_id"], "uid" to uid, "content" to b("content").ifBlank { fail("评论内容不能为空") }, "create_time" to now()))
        rec("reply_id" to comment["reply_id"])
    }
    post("videos/{id}/like") { mapOf("liked" to toggle(db.t("videos")[id()] ?: fail("内容不存在或已删除"), "liked_by", body["status"].bool(), "count_start")) }
    post("videos/{id}/collect") { mapOf("collected" to toggle(db.t("videos")[id()] ?: fail("内容不存在或已删除"), "collected_by", body["status"].bool())) }
    post("videos/{id}/share") {
        val video = db.t("videos")[id()] ?: fail("内容不存在或已删除")
        video["count_share"] = video["count_share"].long() + 1
        rec("share_url" to db.base + "videos/${video["community_id"]}")
    }
    get("videos/author/{uid}") {
        val author = db.author(id("uid"))
        val viewer = userOrNull()
        val contents = db.t("videos").values.filter { it["uid"] == author["uid"] }.reversed()
        rec("user" to author.publicUser(), "contents" to contents.map { db.videoView(it, viewer) },
            "stats" to rec("contents" to contents.size, "views" to contents.sumOf { it["pv"].long() }, "likes" to contents.sumOf { it["count_start"].long() }),
            "followers" to db.t("users").values.count { it.follows(author["uid"].long()) }, "following" to (viewer?.follows(author["uid"].long()) == true),
            "video_notifications" to viewer.switches(author["uid"].long())["video"], "live_notifications" to viewer.switches(author["uid"].long())["live"])
    }
    post("videos/author/{uid}/follow") { follow() }
    post("live/author/{uid}/follow") { follow() }
    post("videos/author/{uid}/notification") {
        val user = user()
        val author = db.author(id("uid"))["uid"].long()
        val switches = user.switches(author).apply { body["video"]?.let { put("video", it.bool()) }; body["live"]?.let { put("live", it.bool()) } }
        user["notify"] = user["notify"].obj().also { it[author.toString()] = switches }
        switches
    }

    // Notifications
    get("notifications") { val uid = uid(); page(db.t("notifications").values.filter { it["uid"].long() == uid }.reversed()) }
    post("notifications/{id}/read") {
        val n = db.t("notifications")[id()]?.takeIf { it["uid"].long() == uid() } ?: fail("通知不存在")
        n["read_time"] = n["read_time"] ?: now()
        Msg("已读")
    }
    post("notifications/read-all") { val uid = uid(); db.t("notifications").values.filter { it["uid"].long() == uid && it["read_time"] == null }.forEach { it["read_time"] = now() }; Msg("全部已读") }
    get("notifications/unread-count") { val uid = uid(); mapOf("count" to db.t("notifications").values.count { it["uid"].long() == uid && it["read_time"] == null }.toLong()) }

    // Live creators (the stand-in's review approves a complete application at once)
    get("creator/status") { val app = db.t("creators")[uid()]; rec("approved" to (app?.get("status").long() == 1L), "application" to app) }
    post("creator/apply") {
        val uid = uid()
        val realName = b("real_name", "realName").ifBlank { fail("请填写真实姓名") }
        val phone = b("phone").ifBlank { fail("请填写手机号") }
        val idCard = b("id_card", "idCardMasked").ifBlank { fail("请填写身份证号") }
        if (b("id_card_front").isBlank() || b("id_card_back").isBlank()) fail("请上传身份证正反面照片")
        if (b("category") != "entertainment" && body["qualification_files"].let { it !is List<*> || it.isEmpty() }) fail("该类目需上传资质图片")
        if (!body["declaration"].bool()) fail("请先阅读并同意主播入驻声明")
        val app = rec("uid" to uid, "real_name" to realName, "phone" to phone, "id_card" to idCard, "category" to b("category"),
            "id_card_front" to b("id_card_front"), "id_card_back" to b("id_card_back"), "qualification_files" to body["qualification_files"],
            "intro" to b("intro"), "status" to 1L, "create_time" to now())
        db.t("creators")[uid] = app
        rec("approved" to true, "application" to app)
    }

    // Live rooms
    post("live") {
        val user = user()
        if (db.t("creators")[user["uid"].long()]?.get("status").long() != 1L) fail("请先完成主播认证")
        val title = b("title").ifBlank { fail("请填写直播标题") }
        val commerce = body["commerce"].bool()
        if (commerce && listOf("identity", "products", "script", "materials", "qualifications").any { !body["${it}_confirmed"].bool() }) fail("请先完成带货直播的各项确认")
        val products = body["product_ids"].ids().onEach { db.product(it) }
        val room = db.insert("live", "room_id", rec("uid" to user["uid"], "title" to title, "cover_url" to b("cover_url"), "stream_key" to newToken().take(16),
            "status" to 0L, "like_count" to 0L, "viewers" to emptyList<Long>(), "products" to products, "commerce" to commerce, "mode" to "video", "location" to "",
            "visibility" to "public", "topic" to "", "intro" to "", "quality" to "hd", "audience_anonymous" to 0L, "comments_enabled" to 1L, "likes_enabled" to 1L, "create_time" to now()))
        rec("room_id" to room["room_id"])
    }
    get("live") { val viewer = userOrNull(); page(db.t("live").values.sortedWith(compareBy({ it["status"].long() != 1L }, { -it["room_id"].long() })).map { db.roomView(it, viewer) }) }
    get("live/recommend") {
        val viewer = userOrNull()
        page(db.t("live").values.filter { it["status"].long() == 1L && it["visibility"] == "public" }.sortedByDescending { it["viewers"].ids().size }.map { db.roomView(it, viewer) })
    }
    get("live/search") {
        val viewer = userOrNull()
        val keyword = q("keyword")
        page(db.t("live").values.map { db.roomView(it, viewer) }.filter { r -> listOf("title", "topic", "nickname").any { r[it].str().contains(keyword, true) } })
    }
    get("live/{id}") {
        val room = db.t("live")[id()] ?: fail("直播间不存在")
        userOrNull()?.let { room["viewers"] = (room["viewers"].ids() - it["uid"].long()) + it["uid"].long() }
        db.roomView(room, userOrNull())
    }
    post("live/{id}/settings") {
        val room = myRoom()
        body.forEach { (key, value) ->
            when (key) {
                "title", "location", "topic", "intro", "cover_url" -> room[key] = value.str()
                "visibility", "quality", "mode" -> room[key] = value.str().takeIf { it in liveSettings.getValue(key) } ?: fail("不支持的设置：$key=${value.str()}")
                "audience_anonymous", "comments_enabled", "likes_enabled" -> room[key] = if (value.bool()) 1L else 0L
                else -> fail("不支持的设置：$key")
            }
        }
        db.roomView(room, user())
    }
    post("live/{id}/start") {
        val room = myRoom()
        if (room["status"].long() == 1L) fail("直播已在进行中")
        room["status"] = 1L
        db.notifyFollowers(user(), "live", room["room_id"].long(), "${user()["nickname"]} 开播了", room["title"].str())
        Msg("直播已开始")
    }
    post("live/{id}/end") { myRoom()["status"] = 2L; Msg("直播已结束") }
    get("live/{id}/messages") {
        val after = query["afterId"]?.toLongOrNull() ?: 0
        db.t("live_messages").values.filter { it["room_id"].long() == id() && it["message_id"].long() > after }
    }
    post("live/{id}/messages") {
        val user = user()
        val room = db.t("live")[id()] ?: fail("直播间不存在")
        if (room["comments_enabled"].long() == 0L) fail("主播已关闭评论")
        db.insert("live_messages", "message_id", rec("room_id" to room["room_id"], "uid" to user["uid"], "content" to b("content").ifBlank { fail("消息不能为空") },
            "nickname" to if (room["audience_anonymous"].long() == 1L && user["uid"] != room["uid"]) "匿名观众" else user["nickname"], "create_time" to now()))
        Msg("发送成功")
    }
    post("live/{id}/like") {
        user()
        val room = db.t("live")[id()] ?: fail("直播间不存在")
        if (room["likes_enabled"].long() == 0L) fail("主播已关闭点赞")
        room["like_count"] = room["like_count"].long() + 1
        Msg("点赞成功")
    }
    post("live/{id}/moderation/frame") {
        val room = myRoom()
        val frame = parts["file"] ?: fail("缺少画面")
        room["frames"] = room["frames"].long() + 1
        // The stand-in has no image review: an empty frame is blocked, any other passes, unless the platform's
        // reviewers put a decision (pass, suspect, block) on the room's "review". A block ends the live.
        val decision = room["review"]?.str() ?: if (frame.bytes.isEmpty()) "block" else "pass"
        if (decision == "block") room["status"] = 2L
        // A suspect frame hands the room to manual review once (manual_review); later ones find it already there.
        val handedOver = decision == "suspect" && !room["in_review"].bool()
        if (decision == "suspect") room["in_review"] = true
        rec("decision" to decision, "manual_review" to handedOver, "frames" to room["frames"])
    }
    post("live/{id}/products/{productId}") {
        val room = myRoom()
        val productId = db.product(id("productId"))["product_id"].long()
        room["products"] = (room["products"].ids() - productId) + productId
        Msg("商品已上架到直播间")
    }
    post("live/{id}/products/{productId}/delete") { val room = myRoom(); room["products"] = room["products"].ids() - id("productId"); Msg("商品已从直播间下架") }

    // Chat with the platform's service (merId 0, answered by an automatic reply) and with merchants
    get("chat/conversations") {
        val uid = uid()
        db.t("chat").values.filter { it["uid"].long() == uid }.groupBy { it["mer_id"].long() }.map { (merId, list) -> db.conversation(list, merId, uid) }
    }
    get("chat/service") {
        val merId = query["merId"]?.toLongOrNull() ?: 0
        val service = db.seed["service"].obj()
        val merchant = if (merId == 0L) null else db.t("merchants")[merId] ?: fail("店铺不存在")
        rec("service_id" to merId, "mer_id" to merId, "nickname" to (merchant?.let { "${it["mer_name"]}客服" } ?: service["nickname"]),
            "avatar" to (merchant?.get("mer_avatar") ?: service["avatar"]))
    }
    get("chat/history") { db.chat(query["merId"]?.toLongOrNull() ?: 0, uid()).onEach { if (it["send_type"].long() == 1L) it["user_read"] = true } }
    post("chat/send") {
        val uid = uid()
        val merId = query["merId"]?.toLongOrNull() ?: 0
        if (merId != 0L && db.t("merchants")[merId] == null) fail("店铺不存在")
        val content = b("content").ifBlank { fail("消息不能为空") }
        db.say(merId, uid, false, content)
        if (merId == 0L) db.say(0, uid, true, db.seed["service"].obj()["auto_reply"].str().format(content))
        Msg("发送成功")
    }
    get("merchant-app/chat/conversations") {
        val merId = merchant()["mer_id"].long()
        // The merchant's rows name the user on the other side, not the shop itself.
        db.t("chat").values.filter { it["mer_id"].long() == merId }.groupBy { it["uid"].long() }.map { (uid, list) ->
            db.conversation(list, merId, uid).apply { listOf("mer_name", "mer_avatar", "service_name", "service_avatar").forEach { remove(it) } }
        }
    }
    get("merchant-app/chat/history") { db.chat(merchant()["mer_id"].long(), q("uid").toLongOrNull() ?: 0).onEach { if (it["send_type"].long() == 0L) it["service_read"] = true } }
    post("merchant-app/chat/send") {
        val merId = merchant()["mer_id"].long()
        val uid = db.author(q("uid").toLongOrNull() ?: 0)["uid"].long()
        db.say(merId, uid, true, b("content").ifBlank { fail("消息不能为空") })
        Msg("发送成功")
    }

    // Drama earnings and the drama-creator desk (its review approves a complete application at once)
    get("dramas/earnings") { val list = db.dramaEarnings(uid()); rec("total" to money(list.sumOf { it["amount"].dbl() }), "list" to list) }
    get("drama-creator/profile") { dramaProfile() }
    post("drama-creator/apply") {
        val uid = uid()
        val role = b("role_type").takeIf { it in setOf("writer", "actor", "director", "copyright") } ?: fail("请选择创作者身份")
        if (b("real_name").isBlank() || b("phone").isBlank() || b("id_card").isBlank()) fail("请填写完整的实名信息")
        if (!body["declaration"].bool()) fail("请先阅读并同意创作者声明")
        val profile = rec("role_type" to role, "approved" to true, "external_account" to b("external_account"),
            "application" to rec("real_name" to b("real_name"), "phone" to b("phone"), "intro" to b("intro"), "category" to b("category"), "status" to 1L, "create_time" to now()))
        db.t("drama_creators")[uid] = profile
        profile
    }
    get("drama-creator/works") {
        val uid = uid()
        val role = dramaProfile()["role_type"].str()
        val earned = db.dramaEarnings(uid).map { rec("title" to it["title"], "share_amount" to it["amount"], "status" to 1L, "role" to role) }
        val scripts = db.t("drama_scripts").values.filter { it["uid"].long() == uid }.map { rec("title" to it["title"], "share_amount" to 0.0, "status" to it["status"], "role" to "writer") }
        rec("list" to earned + scripts, "total" to money(earned.sumOf { it["share_amount"].dbl() }))
    }
    get("drama-creator/ips") { db.seed["drama_ips"] }
    get("drama-creator/scripts") {
        val uid = uid()
        db.t("drama_scripts").values.filter { it["uid"].long() == uid }.reversed()
    }
    post("drama-creator/scripts") {
        val uid = uid()
        val ip = db.seed["drama_ips"].recs().firstOrNull { it["id"].long() == body["ip_id"].long() } ?: fail("请选择 IP")
        if (b("title").isBlank() || b("content").isBlank()) fail("请填写剧本标题和正文")
        db.insert("drama_scripts", "id", rec("uid" to uid, "ip_id" to ip["id"], "ip_title" to ip["title"], "title" to b("title"), "summary" to b("summary"),
            "content" to b("content"), "status" to 0L, "create_time" to now()))
        Msg("剧本已提交审核")
    }
    get("drama-creator/collaborations") {
        val user = user()
        db.t("drama_collabs").values.filter { it["uid"] != user["uid"] }.reversed().map { LinkedHashMap(it).apply { put("creator_follow", user.follows(it["uid"].long())) } }
    }
    get("drama-creator/collaborations/own") {
        val uid = uid()
        db.t("drama_collabs").values.filter { it["uid"].long() == uid }.reversed().map { c ->
            LinkedHashMap(c).apply { put("apply_count", db.t("drama_applications").values.count { it["collab_id"] == c["id"] }) }
        }
    }
    post("drama-creator/collaborations") {
        val uid = uid()
        if (dramaProfile()["role_type"] != "director") fail("只有认证导演可以发布合作")
        val ip = db.seed["drama_ips"].recs().firstOrNull { it["id"].long() == body["ip_id"].long() } ?: fail("请选择 IP")
        if (b("title").isBlank() || b("role_name").isBlank()) fail("请填写项目名称和招募角色")
        db.insert("drama_collabs", "id", rec("uid" to uid, "ip_id" to ip["id"], "project" to ip["title"], "title" to b("title"), "role_name" to b("role_name"),
            "reward" to b("reward"), "description" to b("description"), "status" to 1L, "create_time" to now()))
        Msg("合作项目已发布")
    }
    get("drama-creator/collaborations/applications") {
        val uid = uid()
        val director = q("director") == "true"
        db.t("drama_applications").values.filter { a ->
            val collab = db.t("drama_collabs")[a["collab_id"].long()]
            if (director) collab?.get("uid").long() == uid else a["uid"].long() == uid
        }.reversed().map { a ->
            val collab = db.t("drama_collabs")[a["collab_id"].long()].obj()
            LinkedHashMap(a).apply { put("title", collab["title"]); put("project", collab["project"]); put("role_name", collab["role_name"]); put("nickname", db.t("users")[a["uid"].long()]?.get("nickname")) }
        }
    }
    post("drama-creator/collaborations/{id}/apply") {
        val uid = uid()
        val collab = db.t("drama_collabs")[id()] ?: fail("合作项目不存在")
        if (collab["uid"].long() == uid) fail("不能报名自己发布的项目")
        if (db.t("drama_applications").values.any { it["collab_id"] == collab["id"] && it["uid"].long() == uid }) fail("您已报名该项目")
        db.insert("drama_applications", "id", rec("collab_id" to collab["id"], "uid" to uid, "message" to b("message"), "status" to 0L, "reason" to "", "create_time" to now()))
        Msg("报名已提交")
    }
    get("drama-creator/copyrights") { val uid = uid(); db.t("drama_copyrights").values.filter { it["uid"].long() == uid }.reversed() }
    post("drama-creator/copyrights") {
        val uid = uid()
        if (b("title").isBlank() || b("video_url").isBlank()) fail("请填写作品名称和视频地址")
        db.insert("drama_copyrights", "id", rec("uid" to uid, "title" to b("title"), "video_url" to b("video_url"), "rights_proof" to b("rights_proof"),
            "description" to b("description"), "status" to 0L, "create_time" to now()))
        Msg("版权合作已提交审核")
    }

    // WeChat sync: the authorization URL is a page on this server that grants the caller's account
    get("wechat/sync") {
        val user = user()
        val authorized = user["wechat_auth"] as? List<*> ?: emptyList<String>()
        val records = db.t("wechat_records").values.filter { it["uid"] == user["uid"] }.reversed()
        rec("accounts" to db.seed["wechat_platforms"].recs().map { p ->
            LinkedHashMap(p).apply { put("configured", true); put("supported", true); put("authorized", p["platform"] in authorized); put("message", if (p["platform"] in authorized) "已授权" else "未授权") }
        }, "contents" to db.t("videos").values.filter { it["uid"] == user["uid"] }.reversed().map { v ->
            rec("community_id" to v["community_id"], "is_type" to v["is_type"], "title" to v["title"], "content" to v["content"], "cover_url" to v["cover_url"].str(),
                "video_link" to v["video_link"].str(), "status" to 1L, "is_show" to 1L, "sync_status" to records.firstOrNull { it["community_id"] == v["community_id"] }?.get("status"))
        }, "records" to records)
    }
    get("wechat/authorization-url") {
        val uid = uid()
        val platform = q("platform").takeIf { p -> db.seed["wechat_platforms"].recs().any { it["platform"] == p } } ?: fail("不支持的平台")
        val state = newToken()
        db.socialBindings["wechat-state:$state"] = uid
        rec("url" to db.base + "wechat/authorize?platform=$platform&state=$state")
    }
    get("wechat/authorize") {
        val user = db.socialBindings.remove("wechat-state:${q("state")}")?.let { db.t("users")[it] }
            ?: return@get Raw("text/html; charset=utf-8", "<h3>授权链接已失效</h3>".toByteArray(), 400)
        user["wechat_auth"] = ((user["wechat_auth"] as? List<*>).orEmpty() - q("platform")) + q("platform")
        Raw("text/html; charset=utf-8", "<h3>授权成功</h3><p>请返回应用</p>".toByteArray())
    }
    delete("wechat/authorization") {
        val user = user()
        user["wechat_auth"] = (user["wechat_auth"] as? List<*>).orEmpty() - q("platform")
        Msg("已取消授权")
    }
    post("wechat/sync/{communityId}") {
        val user = user()
        val video = db.t("videos")[id("communityId")]?.takeIf { it["uid"] == user["uid"] } ?: fail("只能同步自己的内容")
        if (q("platform") !in (user["wechat_auth"] as? List<*>).orEmpty()) fail("请先授权微信公众号")
        db.insert("wechat_records", "id", rec("uid" to user["uid"], "community_id" to video["community_id"], "platform" to q("platform"), "status" to "published",
            "title" to video["title"].str().ifBlank { video["content"].str().take(20) }, "publish_id" to newToken().take(16), "article_id" to newToken().take(16),
            "error_message" to "", "update_time" to now()))
    }
}
