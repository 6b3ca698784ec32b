// STAND-IN: a small in-memory replacement of the app's backend (the Java API under /javaapi/), for local
// runs and tests. It is not the real service: it keeps everything in memory, starts from seed.json beside
// this file, and computes every answer from that seed and the requests it has seen. Start it from the
// project root with `mvn -q -Dserver.src=stubs/server compile org.codehaus.mojo:exec-maven-plugin:3.5.0:exec
// -Dexec.executable=java -Dexec.args="-cp %classpath com.torlarix.backend.BackendServerKt 8080"`, or
// in-process with BackendServer.start(port = 0). It binds to 127.0.0.1 only.
package com.torlarix.backend

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import javax.imageio.ImageIO
import kotlin.concurrent.thread

/**
 * Answers the app's HTTP calls from in-memory tables: the constructor rewrites "@/" strings in the
 * seed to baseUrl, fills Db from the seed and registers the route sets, and handle decodes the
 * path and query, takes the first route whose method and segments match, and runs its handler on a
 * Call while holding the Db lock. A Raw result is sent as it is, with its own code. Any other
 * result, a Msg, an ApiError or another exception becomes a {status, message} envelope sent with
 * HTTP 200, and encoded routes deflate and Base64 that envelope when its status is 200.
 */
typealias Rec = MutableMap<String, Any?>

/** A refusal: answered as the envelope {status, message} that Repository turns into ApiException. */
class ApiError(val status: Int, message: String) : Exception(message)

fun fail(message: String, status: Int = 400): Nothing = throw ApiError(status, message)

/** A message-only answer (ApiEnvelope<String>): the text goes in message and data. */
class Msg(val text: String)

/** A non-envelope answer (images, uploaded files, Qiniu-style upload replies, HTML). */
class Raw(val type: String, val bytes: ByteArray, val code: Int = 200)

fun rec(vararg pairs: Pair<String, Any?>): Rec = linkedMapOf(*pairs)
fun Any?.long(): Long = when (this) { is Number -> toLong(); is Boolean -> if (this) 1 else 0; else -> toString().toDoubleOrNull()?.toLong() ?: 0 }
fun Any?.dbl(): Double = when (this) { is Number -> toDouble(); else -> toString().toDoubleOrNull() ?: 0.0 }
fun Any?.str(): String = when (this) { null -> ""; is Double -> if (this % 1.0 == 0.0) toLong().toString() else toString(); else -> toString() }
fun Any?.bool(): Boolean = this == true || str() == "1" || str() == "true"
@Suppress("UNCHECKED_CAST") fun Any?.recs(): List<Rec> = (this as? List<Rec>).orEmpty()
@Suppress("UNCHECKED_CAST") fun Any?.obj(): Rec = this as? Rec ?: rec()
fun money(v: Double) = Math.round(v * 100) / 100.0
fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
fun today(): String = SimpleDateFormat("yyyy-MM-dd").format(Date())

object Json {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java)
    fun parse(text: String): Any? = norm(adapter.fromJson(text))
    fun write(value: Any?): String = adapter.toJson(value)

    /** Deep copy into mutable maps and lists, with integral numbers as Long. */
    fun norm(v: Any?): Any? = when (v) {
        is Map<*, *> -> v.entries.associateTo(linkedMapOf<String, Any?>()) { it.key.toString() to norm(it.value) }
        is List<*> -> v.mapTo(mutableListOf()) { norm(it) }
        is Double -> if (v % 1.0 == 0.0 && Math.abs(v) < 1e15) v.toLong() else v
        else -> v
    }
}

/** One request: path parameters, query, JSON or multipart body, the caller's token. */
class Call(
    val db: Db,
    val params: Map<String, String>,
    val query: Map<String, String>,
    private val headers: Headers,
    val bytes: ByteArray,
) {
    val responseHeaders = linkedMapOf<String, String>()
    val body: Rec by lazy { runCatching { Json.parse(String(bytes, Charsets.UTF_8)).obj() }.getOrDefault(rec()) }
    val parts: Map<String, Part> by lazy { multipart(bytes, headers.getFirst("Content-Type").orEmpty()) }

    fun id(name: String = "id"): Long = params[name]?.toLongOrNull() ?: fail("参数错误")
    fun q(name: String): String = query[name].orEmpty()
    /** The first non-blank body value under any of the names (the app sends snake_case, older code camelCase). */
    fun b(vararg names: String): String = names.map { body[it].str() }.firstOrNull { it.isNotBlank() }.orEmpty()
    fun token(): String? = headers.getFirst("X-Token")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
    fun userOrNull(): Rec? = db.sessions[token()]?.takeIf { it.second > System.currentTimeMillis() }?.let { db.t("users")[it.first] }
    fun user(): Rec = userOrNull() ?: fail("登录已过期，请重新登录", 410000)
    fun uid(): Long = user()["uid"].long()
    fun merchant(): Rec = db.merchantSessions[token()]?.let { db.t("merchants")[it] } ?: fail("商户登录已过期，请重新登录", 410000)
    fun <T> page(items: List<T>, defaultLimit: Int = 30): Rec {
        val limit = query["limit"]?.toIntOrNull()?.coerceAtLeast(1) ?: defaultLimit
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return rec("count" to items.size, "list" to items.drop((page - 1) * limit).take(limit))
    }
}

class Part(val filename: String?, val type: String, val bytes: ByteArray)

/** Splits a multipart/form-data body into its named parts (bytes kept exact through ISO-8859-1). */
fun multipart(body: ByteArray, contentType: String): Map<String, Part> {
    val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return emptyMap()
    val text = String(body, Charsets.ISO_8859_1)
    return text.split("--$boundary").mapNotNull { chunk ->
        val head = chunk.substringBefore("\r\n\r\n", "").takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        val type = Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1) ?: "application/octet-stream"
        name to Part(filename, type, chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }.toMap()
}

/** A small PNG drawn pixel by pixel: a tinted background, a grid, and the given marker dots joined by a line. */
fun png(seed: String, markers: List<Pair<Double, Double>> = emptyList(), w: Int = 320, h: Int = 200): ByteArray {
    val hue = (seed.hashCode() and 0xffff) / 65535f
    val bg = java.awt.Color.HSBtoRGB(hue, 0.25f, 0.95f)
    val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until w) for (y in 0 until h) image.setRGB(x, y, if (x % 40 == 0 || y % 40 == 0) 0xDDDDDD else bg)
    val points = markers.map { (fx, fy) -> (fx * (w - 40) + 20).toInt() to (fy * (h - 40) + 20).toInt() }
    points.zipWithNext().forEach { (a, b) ->
        for (i in 0..200) image.setRGB(a.first + (b.first - a.first) * i / 200, a.second + (b.second - a.second) * i / 200, 0x1E88E5)
    }
    points.forEachIndexed { i, (px, py) ->
        for (dx in -6..6) for (dy in -6..6) if (dx * dx + dy * dy <= 36) image.setRGB((px + dx).coerceIn(0, w - 1), (py + dy).coerceIn(0, h - 1), if (i == 0) 0x16864B else 0xE93323)
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

class Route(val method: String, val pattern: List<String>, val encoded: Boolean, val handler: Call.() -> Any?)

class Router {
    val routes = mutableListOf<Route>()
    fun get(path: String, encoded: Boolean = false, h: Call.() -> Any?) { routes += Route("GET", path.split('/'), encoded, h) }
    fun post(path: String, h: Call.() -> Any?) { routes += Route("POST", path.split('/'), false, h) }
    fun delete(path: String, h: Call.() -> Any?) { routes += Route("DELETE", path.split('/'), false, h) }

    fun match(method: String, segments: List<String>): Pair<Route, Map<String, String>>? = routes.firstNotNullOfOrNull { r ->
        if (r.method != method || r.pattern.size != segments.size) return@firstNotNullOfOrNull null
        val params = mutableMapOf<String, String>()
        val ok = r.pattern.zip(segments).all { (p, s) -> if (p.startsWith("{")) { params[p.trim('{', '}')] = s; true } else p == s }
        if (ok) r to params else null
    }
}

/** All state: tables of records keyed by id, sessions, SMS codes, the RSA key pair. */
class Db(val seed: Rec, val base: String, val streamPort: Int) {
    private var lastId = 1000L
    fun nextId() = ++lastId
    val tables = mutableMapOf<String, LinkedHashMap<Long, Rec>>()
    fun t(name: String): LinkedHashMap<Long, Rec> = tables.getOrPut(name) { linkedMapOf() }
    fun insert(table: String, idKey: String, r: Rec): Rec {
        val id = r[idKey]?.long()?.takeIf { it > 0 } ?: nextId()
        r[idKey] = id
        t(table)[id] = r
        return r
    }
    val sessions = mutableMapOf<String?, Pair<Long, Long>>()
    val merchantSessions = mutableMapOf<String?, Long>()
    val smsCodes = mutableMapOf<String, Pair<String, Long>>()
    val socialBindings = mutableMapOf<String, Long>()
    val files = mutableMapOf<String, Part>()
    val uploadKeys = mutableMapOf<String, String>()
    val orderKeys = mutableMapOf<String, List<Long>>()
    val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    init {
        listOf("users" to "uid", "merchants" to "mer_id", "categories" to "store_category_id", "products" to "product_id",
            "points_products" to "product_id", "coupons" to "coupon_id", "videos" to "community_id", "drivers" to "uid").forEach { (table, key) ->
            seed[table].recs().forEach { insert(table, key, it) }
        }
        t("products").values.forEach { p ->
            p["skus"].recs().forEachIndexed { i, s ->
                s["value_id"] = p["product_id"].long() * 100 + i; s["product_id"] = p["product_id"]
                s["unique"] = "${p["product_id"]}-$i"; s["image"] = s["image"] ?: p["image"]
                s["is_default_select"] = if (i == 0) 1 else 0
            }
        }
        t("videos").values.forEach { it["create_time"] = now() }
    }
}

class BackendServer private constructor(private val http: HttpServer, private val stream: ServerSocket, seedFile: File) {
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/javaapi/"
    private val router = Router()
    internal val db: Db

    init {
        @Suppress("UNCHECKED_CAST")
        val seed = withBase(Json.parse(seedFile.readText())) as Rec
        db = Db(seed, baseUrl, stream.localPort)
        router.accountRoutes(); router.shopRoutes(); router.socialRoutes(); router.taxiRoutes()
        http.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        http.start()
        // The push_url of live rooms points here; the streaming stand-in only connects and sends, so drain it.
        thread(isDaemon = true, name = "stream-ingest") {
            while (!stream.isClosed) {
                val socket = runCatching { stream.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { socket.use { s -> runCatching { s.getInputStream().copyTo(java.io.OutputStream.nullOutputStream()) } } }
            }
        }
    }

    private fun withBase(v: Any?): Any? = when (v) {
        is String -> if (v.startsWith("@/")) baseUrl + v.removePrefix("@/") else v
        is MutableMap<*, *> -> { @Suppress("UNCHECKED_CAST") (v as Rec).replaceAll { _, x -> withBase(x) }; v }
        is MutableList<*> -> { @Suppress("UNCHECKED_CAST") (v as MutableList<Any?>).replaceAll { withBase(it) }; v }
        else -> v
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.removePrefix("/javaapi/").trim('/')
        val segments = path.split('/').map { URLDecoder.decode(it, Charsets.UTF_8) }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
        }
        val bytes = ex.requestBody.readBytes()
        val found = router.match(ex.requestMethod, segments)
        if (found == null || !ex.requestURI.rawPath.startsWith("/javaapi/")) {
            return send(ex, 404, "application/json", Json.write(rec("status" to 404, "message" to "接口不存在：$path")).toByteArray())
        }
        val (route, params) = found
        val call = Call(db, params, query, ex.requestHeaders, bytes)
        // One request at a time: the state is plain collections.
        val envelope = synchronized(db) {
            try {
                when (val result = route.handler(call)) {
                    is Raw -> return send(ex, result.code, result.type, result.bytes)
                    is Msg -> rec("status" to 200, "message" to result.text, "data" to result.text)
                    else -> rec("status" to 200, "message" to "ok", "data" to result)
                }
            } catch (e: ApiError) {
                rec("status" to e.status, "message" to e.message)
            } catch (e: Exception) {
                rec("status" to 500, "message" to "服务器错误：${e.message ?: e.javaClass.simpleName}")
            }
        }
        call.responseHeaders.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        val json = Json.write(envelope)
        val out = if (route.encoded && envelope["status"] == 200) {
            // The form EncodedResponseInterceptor inflates: Base64 of raw deflate of the whole envelope.
            val deflated = ByteArrayOutputStream().also { b -> DeflaterOutputStream(b, Deflater(Deflater.DEFAULT_COMPRESSION, true)).use { it.write(json.toByteArray()) } }
            Json.write(rec("status" to 200, "message" to "ok", "encode" to true, "data" to Base64.getEncoder().encodeToString(deflated.toByteArray())))
        } else json
        send(ex, 200, "application/json; charset=utf-8", out.toByteArray())
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    fun stop() {
        http.stop(0)
        stream.close()
    }

    companion object {
        /** Seed file: -Dbackend.seed=…, else stubs/server/seed.json under the working directory (the project root). */
        fun defaultSeed() = File(System.getProperty("backend.seed") ?: "stubs/server/seed.json")

        fun start(port: Int = 0, seed: File = defaultSeed()): BackendServer {
            val loopback = InetAddress.getLoopbackAddress()
            val http = HttpServer.create(InetSocketAddress(loopback, port), 0)
            return BackendServer(http, ServerSocket(0, 50, loopback), seed)
        }
    }
}

fun main(args: Array<String>) {
    val server = BackendServer.start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in backend at ${server.baseUrl} (set api_base_url in the app's app_services preferences to this)")
}

/** Helpers shared by the route files. */
fun newToken(): String = UUID.randomUUID().toString().replace("-", "")
