// Stand-in for the store's web panel back end (the merchant panel at MerchantApi.BASE_URL and the
// waiter API at GarcomApi.BASE_URL), which cannot be had here: an HTTP server on the JDK's
// com.sun.net.httpserver, bound to 127.0.0.1, with routing, the panel's cookie session and CSRF
// protocol, Bearer waiter sessions, and JSON/HTML/multipart helpers. All answers are computed
// from one in-memory StubStore.
package com.melrevio.store.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * The stand-in back end.
 *
 * ## Start
 * - `StubServer.shared()` gives the one server of the JVM (started on first use, port chosen by
 *   the OS) and writes its URL to the system property `melrevio.stub.url` ([URL_PROPERTY]).
 *   Robolectric loads test classes in sandbox class loaders, so another loader has its own copy
 *   of this class: there, `shared()` finds the property set and returns a **handle**
 *   ([isHandle] = true) whose [baseUrl] is the running server's URL; a handle has no [store]
 *   (reading it throws) and registers no routes. Drive such a server through HTTP (`/_stub/...`).
 * - `StubServer(port).start()` makes a private server (tests that need a fresh store); [stop] ends it.
 * - The merchant panel lives at [baseUrl] (set MerchantApi's `melrevio.merchant.url` to it), the
 *   waiter API at [garcomUrl] = baseUrl + [GARCOM_PREFIX] (`melrevio.garcom.url`).
 *
 * ## Routes (areas add theirs in `stubs/<Area>Routes.kt` as `fun StubServer.register<Area>Routes()`)
 * ```
 * route("GET", "/painel/api/mobile/orders/(\\d+)") { req ->
 *     val o = store.order(req.groupInt(0)) ?: fail(404, "Pedido não encontrado.")
 *     json(mapOf("order" to o.toJson()))
 * }
 * ```
 * - `route(method, pattern, auth = Auth.MERCHANT, csrf = null) { req -> Resp }`. [pattern] is a
 *   regex matched against the WHOLE path (no query string); its capture groups are `req.groups`
 *   (`groups[0]` = first group). The first matching route in registration order wins.
 *   `method` is "GET", "POST", "PUT", "PATCH", "DELETE" or "*" (any). A POST whose form or
 *   multipart body holds `_method=PATCH|PUT|DELETE` has `req.method` = that verb and
 *   `req.httpMethod` = "POST"; a route matches either of them (so a "POST" route also takes
 *   spoofed PATCHes that reach it first).
 * - Handlers run under the store's lock (one request at a time); `store.tx {}` inside is fine.
 * - `fail(status, message)` inside a handler answers `status` with JSON `{"message": message}`.
 *   Any other exception answers 500 JSON with its message (stack trace printed).
 * - Unknown path: 404 `{"message":"Not found"}`; known path, other method: 405.
 *
 * ## Auth
 * - [Auth.MERCHANT]: needs a signed-in cookie session; else 401 `{"message":"Unauthenticated."}`
 *   when the request wants JSON (Accept has application/json, or X-Requested-With is set), else
 *   302 to /login. [Auth.WAITER]: needs `Authorization: Bearer <token>` of a waiter session
 *   (`store.newWaiterSession(w)`), else 401 JSON. [Auth.NONE]: anyone.
 * - Merchant side ("web" routes: every route that is not WAITER and not under /_stub/ or
 *   [GARCOM_PREFIX]): the request's cookie session is loaded or a guest one created
 *   (`req.session`, never null there), and the session cookie `melrevio_session` (Path=/, HttpOnly)
 *   and `XSRF-TOKEN` (Path=/, readable) are set on every answer. A handler may replace
 *   `req.session` (login/logout do) and the cookies follow.
 * - CSRF (merchant_api.md §1.4): every web route with a method other than GET/HEAD checks that the
 *   form/multipart field `_token`, header X-CSRF-TOKEN or header X-XSRF-TOKEN equals the session
 *   token, else 419 `{"message":"CSRF token mismatch."}`. It runs before the auth check, as in
 *   the panel. `csrf = false|true` on a route overrides the default.
 *
 * ## Answers ([Resp]; helpers [json], [jsonError], [html], [redirect], [bytes], [empty], [fail])
 * JSON is written by [GSON] (nulls left out, so a null field is absent: never send a JSON null
 * to a field the app reads with asBoolean/asInt). Panel JSON endpoints must answer a JSON
 * OBJECT (only /pos/comandas and the waiter's /tables and /notifications are arrays) and never
 * redirect. HTML pages should carry [csrfMeta].
 */
class StubServer private constructor(port: Int, handleUrl: String?) {
    /** A new server bound to 127.0.0.1:[port] (0 = any free port); call [start]. */
    constructor(port: Int = 0) : this(port, null)

    private val server: HttpServer? =
        if (handleUrl == null) HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0) else null
    private var executor: ExecutorService? = null
    private val routes = mutableListOf<Route>()
    private var realStore: StubStore?

    /** True for a handle to a server started by another class loader (see [shared]). */
    val isHandle: Boolean = handleUrl != null

    /** "http://127.0.0.1:<port>" */
    val baseUrl: String = handleUrl ?: "http://127.0.0.1:${server!!.address.port}"

    /** Base URL of the waiter API (GarcomApi.BASE_URL). */
    val garcomUrl: String get() = baseUrl + GARCOM_PREFIX

    /** The in-memory state. Throws on a handle. */
    val store: StubStore
        get() = realStore ?: error("StubServer handle for $baseUrl: its store lives in another class loader; use its HTTP endpoints")

    /** Back to the seeded demo store (POST /_stub/reset does it over HTTP): each test starts from it. */
    fun reset() {
        if (!isHandle) realStore = StubStore(baseUrl)
    }

    init {
        realStore = if (isHandle) null else StubStore(baseUrl)
        if (!isHandle) {
            registerSessionRoutes()
            registerOrderRoutes()
            registerCatalogRoutes()
            registerSaleRoutes()
            registerFeatureRoutes()
            registerTableRoutes()
            registerDeliveryRoutes()
            registerReportRoutes()
            registerPrintRoutes()
            registerPushRoutes()
            registerGarcomRoutes()
        }
    }

    private class Route(val method: String, val regex: Regex, val auth: Auth, val csrf: Boolean?, val handler: (Req) -> Resp)

    /**
     * Adds a route. [pattern] is a regex over the whole path; [auth] who may call it; [csrf]
     * overrides the default CSRF check (on for non-GET web routes). First match wins.
     */
    fun route(method: String, pattern: String, auth: Auth = Auth.MERCHANT, csrf: Boolean? = null, handler: (Req) -> Resp) {
        routes += Route(method.uppercase(), Regex(pattern), auth, csrf, handler)
    }

    fun start(): StubServer {
        val s = server ?: return this
        if (executor != null) return this
        executor = Executors.newFixedThreadPool(6) { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        s.executor = executor
        s.createContext("/") { ex -> handle(ex) }
        // The server's dispatcher thread inherits the daemon flag of the thread that starts it:
        // start it from a daemon thread so a running stand-in never keeps the JVM alive.
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        return this
    }

    // ---- dispatch ------------------------------------------------------------------------------

    private fun handle(ex: HttpExchange) {
        val resp = try {
            dispatch(ex)
        } catch (t: Throwable) {
            t.printStackTrace()
            jsonError(500, t.message ?: t.toString())
        }
        try {
            write(ex, resp)
        } catch (t: Throwable) {
            t.printStackTrace()
        } finally {
            ex.close()
        }
    }

    private fun dispatch(ex: HttpExchange): Resp {
        val path = ex.requestURI.path ?: "/"
        val body = ex.requestBody.readBytes()
        val req = Req(ex.requestMethod.uppercase(), path, ex.requestURI.rawQuery, ex.requestHeaders.mapKeys { it.key.lowercase() }, body)
        val onPath = routes.filter { it.regex.matches(path) }
        val route = onPath.firstOrNull { it.method == "*" || it.method == req.method || it.method == req.httpMethod }
        if (log) println("STUB ${req.httpMethod} $path${ex.requestURI.rawQuery?.let { "?$it" } ?: ""}")
        if (route == null) {
            return if (onPath.isEmpty()) jsonError(404, "Not found") else jsonError(405, "Method not allowed")
        }
        req.groups = route.regex.matchEntire(path)!!.groupValues.drop(1)
        val web = route.auth != Auth.WAITER && !path.startsWith("/_stub/") && !path.startsWith(GARCOM_PREFIX)
        val st = store
        return st.tx {
            val cookieId = req.cookie(SESSION_COOKIE)
            req.session = cookieId?.let { sessions[it] } ?: if (web) newSession() else null
            req.user = userOf(req.session)
            req.waiterSession = req.bearer()?.let { waiterSessions[it] }
            req.waiter = waiterOf(req.waiterSession)
            val resp = run {
                val checkCsrf = route.csrf ?: (web && req.httpMethod != "GET" && req.httpMethod != "HEAD")
                if (checkCsrf) {
                    val token = req.session?.token
                    val sent = listOfNotNull(req.form("_token"), req.header("X-CSRF-TOKEN"), req.header("X-XSRF-TOKEN"))
                    if (token == null || sent.none { it == token }) return@run jsonError(419, "CSRF token mismatch.")
                }
                when (route.auth) {
                    Auth.MERCHANT -> if (req.user == null) {
                        return@run if (req.wantsJson) jsonError(401, "Unauthenticated.") else redirect("/login")
                    }
                    Auth.WAITER -> if (req.waiter == null) return@run jsonError(401, "Unauthenticated.")
                    Auth.NONE -> {}
                }
                try {
                    route.handler(req)
                } catch (e: StubFail) {
                    jsonError(e.status, e.message ?: "")
                }
            }
            if (web) req.session?.let { s ->
                if (resp.cookies.none { it.startsWith("$SESSION_COOKIE=") }) resp.cookie(SESSION_COOKIE, s.id, httpOnly = true)
                if (resp.cookies.none { it.startsWith("XSRF-TOKEN=") }) resp.cookie("XSRF-TOKEN", s.token)
            }
            if (log) println("STUB   -> ${resp.status}")
            resp
        }
    }

    private fun write(ex: HttpExchange, resp: Resp) {
        val h = ex.responseHeaders
        resp.contentType?.let { h.set("Content-Type", it) }
        resp.headers.forEach { (k, v) -> h.add(k, v) }
        resp.cookies.forEach { h.add("Set-Cookie", it) }
        val noBody = resp.body.isEmpty() || ex.requestMethod.equals("HEAD", true) || resp.status == 204 || resp.status == 304
        ex.sendResponseHeaders(resp.status, if (noBody) -1 else resp.body.size.toLong())
        if (!noBody) ex.responseBody.use { it.write(resp.body) }
    }

    companion object {
        /** System property holding the URL of the JVM's shared server. */
        const val URL_PROPERTY = "melrevio.stub.url"
        /** Path prefix of the waiter API (GarcomApi.BASE_URL = baseUrl + this). */
        const val GARCOM_PREFIX = "/garcom/api"
        /** Name of the merchant session cookie. */
        const val SESSION_COOKIE = "melrevio_session"

        /** Gson used for every JSON answer (no HTML escaping, nulls left out). */
        val GSON: Gson = GsonBuilder().disableHtmlEscaping().create()

        /** Set the system property melrevio.stub.log=true to print each request. */
        private val log = System.getProperty("melrevio.stub.log") == "true"

        @Volatile
        private var local: StubServer? = null

        /**
         * The JVM's one server: the first call (in any class loader) starts it and writes
         * [URL_PROPERTY]; later calls in the same class loader return it; calls in another class
         * loader return a handle to it (see the class KDoc). The lock is the JVM-wide
         * System.getProperties() object, so two loaders never start two servers.
         */
        @JvmStatic
        fun shared(): StubServer {
            local?.let { return it }
            synchronized(System.getProperties()) {
                local?.let { return it }
                val url = System.getProperty(URL_PROPERTY)
                val server = if (url != null) StubServer(0, url) else StubServer().start().also { System.setProperty(URL_PROPERTY, it.baseUrl) }
                local = server
                return server
            }
        }
    }
}

/** Who may call a route; see [StubServer]. */
enum class Auth { NONE, MERCHANT, WAITER }

/** A file part of a multipart body. */
class UploadedFile(val filename: String, val contentType: String, val bytes: ByteArray)

/**
 * An incoming request. [method] is the effective verb (`_method` spoofing applied to POST forms),
 * [httpMethod] the verb on the wire. Header names are case-insensitive.
 */
class Req(val httpMethod: String, val path: String, val rawQuery: String?, private val headerMap: Map<String, List<String>>, val body: ByteArray) {
    /** Capture groups of the route's pattern: groups[0] is the first group. */
    var groups: List<String> = emptyList()
        internal set
    /** The merchant cookie session (always set on web routes; may be a guest session). Handlers may replace it. */
    var session: Session? = null
    /** The signed-in merchant user of [session], or null. */
    var user: User? = null
    /** The waiter session of the Bearer token, or null. */
    var waiterSession: WaiterSession? = null
        internal set
    /** The waiter of [waiterSession], or null. */
    var waiter: Waiter? = null
        internal set

    fun groupInt(i: Int = 0): Int = groups[i].toInt()

    /** The first value of a header, or null. */
    fun header(name: String): String? = headerMap[name.lowercase()]?.firstOrNull()
    val headers: Map<String, List<String>> get() = headerMap
    val contentType: String get() = header("Content-Type").orEmpty()

    /** Accept has application/json or X-Requested-With is set. */
    val wantsJson: Boolean get() = header("Accept").orEmpty().contains("application/json") || header("X-Requested-With") != null

    fun cookie(name: String): String? = headerMap["cookie"].orEmpty().flatMap { it.split(';') }
        .map { it.trim() }.firstOrNull { it.startsWith("$name=") }?.substringAfter('=')

    /** The token of `Authorization: Bearer <token>`, or null. */
    fun bearer(): String? = header("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()?.ifBlank { null }

    val bodyText: String get() = String(body, Charsets.UTF_8)

    private val queryParams: List<Pair<String, String>> by lazy { decodePairs(rawQuery.orEmpty()) }
    fun query(name: String): String? = queryParams.firstOrNull { it.first == name }?.second

    private val parsed: Pair<List<Pair<String, String>>, List<Pair<String, UploadedFile>>> by lazy {
        when {
            contentType.startsWith("application/x-www-form-urlencoded", true) -> decodePairs(bodyText) to emptyList()
            contentType.startsWith("multipart/form-data", true) -> parseMultipart()
            else -> emptyList<Pair<String, String>>() to emptyList()
        }
    }
    /** First value of a urlencoded or multipart text field (names with brackets are literal: "available_days[]"). */
    fun form(name: String): String? = parsed.first.firstOrNull { it.first == name }?.second
    /** Every value of a field, in body order. */
    fun formAll(name: String): List<String> = parsed.first.filter { it.first == name }.map { it.second }
    /** Every text field in order (name to value). */
    val formFields: List<Pair<String, String>> get() = parsed.first
    /** A multipart file part by field name. */
    fun file(name: String): UploadedFile? = parsed.second.firstOrNull { it.first == name }?.second

    /** The JSON body when the content type is JSON and the root is an object, else null. */
    val json: JsonObject? by lazy {
        if (!contentType.contains("json", true)) null
        else runCatching { JsonParser.parseString(bodyText).takeIf { it.isJsonObject }?.asJsonObject }.getOrNull()
    }

    /** Effective verb: POST with a `_method` form field becomes that verb. */
    val method: String by lazy {
        if (httpMethod == "POST") form("_method")?.trim()?.uppercase()?.takeIf { it in setOf("PUT", "PATCH", "DELETE") } ?: httpMethod
        else httpMethod
    }

    private fun decodePairs(text: String): List<Pair<String, String>> = text.split('&').filter { it.isNotEmpty() }.map {
        val k = it.substringBefore('=')
        val v = if ('=' in it) it.substringAfter('=') else ""
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun parseMultipart(): Pair<List<Pair<String, String>>, List<Pair<String, UploadedFile>>> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?", RegexOption.IGNORE_CASE).find(contentType)?.groupValues?.get(1)
            ?: return emptyList<Pair<String, String>>() to emptyList()
        val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val fields = mutableListOf<Pair<String, String>>()
        val files = mutableListOf<Pair<String, UploadedFile>>()
        var pos = indexOf(body, delim, 0)
        while (pos >= 0) {
            var start = pos + delim.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            if (start + 1 < body.size && body[start] == '\r'.code.toByte() && body[start + 1] == '\n'.code.toByte()) start += 2
            val next = indexOf(body, delim, start)
            if (next < 0) break
            var end = next
            if (end >= 2 && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) end -= 2
            val sep = indexOf(body, "\r\n\r\n".toByteArray(), start).takeIf { it in start until end + 1 }
            if (sep != null) {
                val head = String(body, start, sep - start, Charsets.UTF_8)
                val content = body.copyOfRange(sep + 4, maxOf(sep + 4, end))
                val headers = head.split("\r\n").associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
                val disposition = headers["content-disposition"].orEmpty()
                val name = partParam(disposition, "name")
                val filename = partParam(disposition, "filename")
                if (name != null) {
                    if (filename != null) files += name to UploadedFile(filename, headers["content-type"] ?: "application/octet-stream", content)
                    else fields += name to String(content, Charsets.UTF_8)
                }
            }
            pos = next
        }
        return fields to files
    }

    /** A parameter of a Content-Disposition header; OkHttp writes `"` as %22 and newlines as %0A/%0D. */
    private fun partParam(disposition: String, key: String): String? =
        Regex("""(?:^|;)\s*$key="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            ?.replace("%22", "\"")?.replace("%0A", "\n")?.replace("%0D", "\r")

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        var i = maxOf(from, 0)
        while (i <= data.size - pattern.size) {
            var j = 0
            while (j < pattern.size && data[i + j] == pattern[j]) j++
            if (j == pattern.size) return i
            i++
        }
        return -1
    }
}

/** An answer. Build it with [json], [jsonError], [html], [redirect], [bytes], [empty]; add [header]s and [cookie]s. */
class Resp(var status: Int = 200, var body: ByteArray = ByteArray(0), var contentType: String? = null) {
    val headers = mutableListOf<Pair<String, String>>()
    /** Raw Set-Cookie values. */
    val cookies = mutableListOf<String>()
    val text: String get() = String(body, Charsets.UTF_8)

    fun header(name: String, value: String): Resp = apply { headers += name to value }

    /** Sets a cookie (Path=/, never Secure). [maxAge] 0 deletes it; null = session cookie. */
    fun cookie(name: String, value: String, httpOnly: Boolean = false, maxAge: Int? = null): Resp = apply {
        cookies += buildString {
            append("$name=$value; Path=/")
            if (maxAge != null) append("; Max-Age=$maxAge")
            if (httpOnly) append("; HttpOnly")
            append("; SameSite=Lax")
        }
    }
}

/** JSON answer of any object, map, list or JsonElement (serialized by [StubServer.GSON]). */
fun json(value: Any?, status: Int = 200): Resp =
    Resp(status, StubServer.GSON.toJson(value).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

/** `{"message": message}` with [status]. */
fun jsonError(status: Int, message: String): Resp = json(mapOf("message" to message), status)

fun html(text: String, status: Int = 200): Resp = Resp(status, text.toByteArray(Charsets.UTF_8), "text/html; charset=utf-8")

/** 302 to [location] (relative paths are fine). */
fun redirect(location: String, status: Int = 302): Resp = Resp(status).header("Location", location)

fun bytes(data: ByteArray, contentType: String, status: Int = 200): Resp = Resp(status, data, contentType)

/** An answer without a body. */
fun empty(status: Int = 204): Resp = Resp(status)

/** Thrown by [fail]; answered as JSON `{"message"}` with its status. */
class StubFail(val status: Int, message: String) : RuntimeException(message)

/** Ends the handler with [status] and JSON `{"message": message}` (for example `fail(422, "Informe o nome.")`). */
fun fail(status: Int, message: String): Nothing = throw StubFail(status, message)

/** `<meta name="csrf-token" content="...">` (name before content, as MerchantApi.extractCsrf needs). */
fun csrfMeta(req: Req): String = """<meta name="csrf-token" content="${req.session?.token.orEmpty()}">"""

/** A whole HTML page with the csrf meta tag in its head. */
fun htmlPage(req: Req, title: String, body: String): Resp = html(
    """<!DOCTYPE html><html><head><meta charset="utf-8">${csrfMeta(req)}<title>${esc(title)}</title></head><body>$body</body></html>"""
)

/** HTML-escapes text for pages and attribute values. */
fun esc(text: String?): String = text.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    .replace("\"", "&quot;").replace("'", "&#39;")

/** A QR code of [text] as PNG bytes (4 px per module, white quiet zone): Pix charges and table links. */
fun qrPng(text: String, scale: Int = 4): ByteArray {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0)
    val image = BufferedImage(matrix.width * scale, matrix.height * scale, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until image.width) for (y in 0 until image.height) {
        image.setRGB(x, y, if (matrix.get(x / scale, y / scale)) 0x000000 else 0xFFFFFF)
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
