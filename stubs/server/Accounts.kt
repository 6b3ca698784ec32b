// STAND-IN backend (see BackendServer.kt): accounts, settings, uploads and the merchant app's login.
package com.torlarix.backend

import java.security.MessageDigest
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import kotlin.random.Random

private const val TOKEN_TTL = 7 * 24 * 3600L

fun Rec.publicUser(): Rec = rec(
    "uid" to this["uid"], "account" to this["account"], "nickname" to this["nickname"], "avatar" to this["avatar"],
    "phone" to this["phone"], "now_money" to money(this["now_money"].dbl()), "integral" to this["integral"].long(),
)

fun Db.createUser(phone: String, nickname: String): Rec = insert("users", "uid", rec(
    "account" to phone.ifEmpty { null }, "password" to "", "nickname" to nickname, "avatar" to null, "phone" to phone.ifEmpty { null }, "now_money" to 0.0, "integral" to 0L,
))

/** Signs with the server's key, as the real backend signs Alipay strings. */
fun Db.sign(text: String): String = Signature.getInstance("SHA256withRSA").run {
    // Alipay checks this signature with the public key registered for the app_id; keyPair is
    // generated afresh when Db is built, so Alipay rejects strings signed here.
    initSign(keyPair.private); update(text.toByteArray()); Base64.getEncoder().encodeToString(sign())
}

private fun Call.signIn(user: Rec): Rec {
    val token = newToken()
    val expires = System.currentTimeMillis() / 1000 + TOKEN_TTL
    db.sessions[token] = user["uid"].long() to expires * 1000
    responseHeaders["X-Token"] = "Bearer $token"
    return rec("token" to token, "exp" to TOKEN_TTL, "expires_time" to expires, "user" to user.publicUser())
}

/** The password as LoginRsa sends it: Base64 of RSA-OAEP with SHA-256 for both the digest and MGF1. */
private fun Call.password(): String {
    if (!body["encrypted"].bool()) return b("password")
    return runCatching {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.DECRYPT_MODE, db.keyPair.private, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        String(cipher.doFinal(Base64.getDecoder().decode(b("password"))), Charsets.UTF_8)
    }.getOrElse { fail("密码解密失败，请刷新后重试") }
}

private fun Call.checkCode(phone: String) {
    val (code, expires) = db.smsCodes[phone] ?: fail("请先获取验证码")
    if (expires < System.currentTimeMillis()) fail("验证码已过期，请重新获取")
    if (code != b("sms_code")) fail("验证码错误")
    db.smsCodes.remove(phone)
}

private fun Call.newPassword(value: String): String =
    value.takeIf { it.length >= 6 } ?: fail("密码至少 6 位")

fun Rec.merchantView(): Rec = LinkedHashMap(this).apply { remove("admin") }
fun Rec.adminView(): Rec = this["admin"].obj().let { rec("account" to it["account"], "real_name" to it["real_name"], "phone" to it["phone"]) }

fun Router.accountRoutes() {
    get("auth/rsa-public-key") { rec("public_key" to Base64.getEncoder().encodeToString(db.keyPair.public.encoded)) }
    post("auth/verify") {
        val phone = b("phone").takeIf { it.matches(Regex("1\\d{10}")) } ?: fail("请输入正确的手机号")
        val code = "%04d".format(Random.nextInt(10000))
        db.smsCodes[phone] = code to System.currentTimeMillis() + 5 * 60_000
        println("SMS to $phone: $code") // the SMS gateway's part: the code reaches the phone's owner here
        rec("message" to "验证码已发送", "debug_code" to code)
    }
    post("auth/smslogin") {
        val phone = b("phone")
        checkCode(phone)
        signIn(db.t("users").values.firstOrNull { it["phone"] == phone } ?: db.createUser(phone, "用户${phone.takeLast(4)}"))
    }
    post("auth/login") {
        val account = b("account")
        val password = password()
        val user = db.t("users").values.firstOrNull { account.isNotEmpty() && (it["account"] == account || it["phone"] == account) }
        if (user == null || user["password"].str().isEmpty() || user["password"] != password) fail("账号或密码错误")
        signIn(user)
    }
    // A code signs in the account bound to it; the first use of a code creates and binds one.
    for (kind in listOf("wechat", "alipay")) post("auth/$kind") {
        // The code is used as the binding key as it stands; WeChat and Alipay codes are one-time
        // and are normally exchanged for a stable user id, so each new code from their SDKs makes
        // a new user.
        val key = "$kind:" + b("code").ifBlank { fail("授权失败，请重试") }
        val user = db.socialBindings[key]?.let { db.t("users")[it] }
            ?: db.createUser("", if (kind == "wechat") "微信用户" else "支付宝用户").also { db.socialBindings[key] = it["uid"].long() }
        signIn(user)
    }
    get("auth/alipay-auth-info") {
        val alipay = db.seed["alipay"].obj()
        val info = "apiname=com.alipay.account.auth&app_id=${alipay["app_id"]}&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice" +
            "&method=alipay.open.auth.sdk.code.get&pid=${alipay["pid"]}&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=${newToken()}"
        rec("auth_info" to "$info&sign=" + java.net.URLEncoder.encode(db.sign(info), Charsets.UTF_8))
    }
    post("logout") { user(); db.sessions.remove(token()); Msg("已退出登录") }
    get("user") { user().publicUser() }
    post("user/change/info") {
        val user = user()
        user["nickname"] = b("nickname").ifBlank { fail("昵称不能为空") }
        b("avatar").takeIf { it.isNotBlank() }?.let { user["avatar"] = it }
        user.publicUser()
    }
    post("user/change_pwd") {
        val phone = b("phone")
        val user = db.t("users").values.firstOrNull { phone.isNotEmpty() && it["phone"] == phone } ?: fail("该手机号尚未注册")
        val pwd = newPassword(b("pwd"))
        checkCode(phone)
        user["password"] = pwd
        Msg("密码已重置，请使用新密码登录")
    }
    post("user/change/password") {
        val user = user()
        if (b("password") != b("repassword")) fail("两次输入的密码不一致")
        val pwd = newPassword(b("password"))
        checkCode(user["phone"].str())
        user["password"] = pwd
        Msg("密码已修改")
    }
    get("common/menus") { db.seed["menus"] }
    get("agreement/{key}") { db.seed["agreements"].obj()[params["key"]] ?: fail("协议不存在") }
    get("settings/features") { db.seed["features"] }
    get("app/version") { db.seed["app_version"] }

    // Uploads: a Qiniu-style credential whose upload_url is this server; files are kept in memory.
    post("upload/qiniu/sts") {
        user()
        val key = "${q("type").ifBlank { "file" }}-${newToken()}.${q("extension").trimStart('.').ifBlank { "bin" }}"
        // A random value, not a Qiniu upload token (access key, signature and encoded put policy
        // joined by colons), so only this server accepts it.
        val token = newToken()
        db.uploadKeys[token] = key
        rec("token" to token, "key" to key, "upload_url" to db.base + "upload/qiniu", "file_url" to db.base + "upload/files/$key",
            "expires_at" to System.currentTimeMillis() / 1000 + 3600)
    }
    post("upload/qiniu") {
        val token = parts["token"]?.bytes?.let { String(it) }
        val key = parts["key"]?.bytes?.let { String(it) }
        val file = parts["file"]
        if (token == null || key == null || db.uploadKeys[token] != key) return@post Raw("application/json", Json.write(rec("error" to "invalid upload token")).toByteArray(), 401)
        if (file == null) return@post Raw("application/json", Json.write(rec("error" to "file is missing")).toByteArray(), 400)
        // The token is spent by its first accepted upload, whereas a Qiniu token serves until its
        // deadline.
        db.uploadKeys.remove(token)
        db.files[key] = file
        // Plain hex SHA-1, not Qiniu's etag (URL-safe Base64 of a prefixed SHA-1), so it differs
        // from the hash Qiniu would return for the same file.
        val hash = MessageDigest.getInstance("SHA-1").digest(file.bytes).joinToString("") { "%02x".format(it) }
        Raw("application/json", Json.write(rec("key" to key, "hash" to hash)).toByteArray())
    }
    get("upload/files/{key}") {
        db.files[params["key"]]?.let { Raw(it.type, it.bytes) } ?: Raw("application/json", Json.write(rec("error" to "not found")).toByteArray(), 404)
    }
    for (kind in listOf("video", "image")) post("upload/$kind") {
        user()
        val part = parts["file"] ?: fail("请选择要上传的文件")
        val key = "$kind-${newToken()}.${part.filename?.substringAfterLast('.', "")?.ifBlank { null } ?: "bin"}"
        db.files[key] = part
        rec("url" to db.base + "upload/files/$key", "key" to key)
    }
    get("img/{name}") { Raw("image/png", png(params["name"].orEmpty())) }

    // The merchant app signs in a merchant's admin account and works under its own token.
    post("merchant-app/auth/login") {
        val account = b("account")
        val password = password()
        val merchant = db.t("merchants").values.firstOrNull { it["admin"].obj()["account"] == account && account.isNotEmpty() }
        if (merchant == null || merchant["admin"].obj()["password"] != password) fail("商户账号或密码错误")
        val token = newToken()
        db.merchantSessions[token] = merchant["mer_id"].long()
        responseHeaders["X-Token"] = "Bearer $token"
        rec("token" to token, "admin" to merchant.adminView(), "merchant" to merchant.merchantView())
    }
    post("merchant-app/logout") { merchant(); db.merchantSessions.remove(token()); Msg("已退出商户后台") }
    get("merchant-app/overview") {
        val merchant = merchant()
        val orders = db.merchantOrders(merchant["mer_id"].long())
        rec("merchant" to merchant.merchantView(), "admin" to merchant.adminView(),
            "product_count" to db.t("products").values.count { it["mer_id"] == merchant["mer_id"] },
            "order_count" to orders.size, "pending_shipment" to orders.count { it["status"].long() == 0L },
            "paid_sales" to money(orders.sumOf { it["pay_price"].dbl() }))
    }
    get("merchant-app/products") { page(db.t("products").values.filter { it["mer_id"] == merchant()["mer_id"] }.map { it.productView() }) }
    get("merchant-app/orders") { page(db.merchantOrders(merchant()["mer_id"].long())) }
}
