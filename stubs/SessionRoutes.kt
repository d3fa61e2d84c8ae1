// Stand-in for the store's web panel back end, which cannot be had here: its login, logout and
// session pages (GET/POST /login, GET /painel/gestor, POST /logout), the mobile bootstrap the app
// loads after login and every 20 s, the removal of the push token, and the public files under
// /storage (product images). Protocol: merchant_api.md §1.3, §1.4, §1.7, §3.1-3.3.
package com.melrevio.store.stubs

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Session pages, bootstrap, push-token removal and /storage files. */
fun StubServer.registerSessionRoutes() {
    // The login page, with the csrf-token meta tag (name before content) and the form's hidden
    // _token; a session that is still signed in is sent on to the panel instead.
    route("POST", "/_stub/reset", Auth.NONE) { reset(); empty() }
    route("GET", "/login", Auth.NONE) { req ->
        if (req.user != null) return@route redirect("/painel/gestor")
        val token = esc(req.session!!.token)
        htmlPage(req, "Entrar", """<form method="POST" action="/login"><input type="hidden" name="_token" value="$token">
<input type="email" name="email"><input type="password" name="password"><button type="submit">Entrar</button></form>""")
    }

    // E-mail (trimmed, any case) and password against the users. Success: a new session id (same
    // token) and 302 to the panel; failure: 422 JSON for JSON callers (the app), else 302 back.
    route("POST", "/login", Auth.NONE) { req ->
        val email = req.form("email").orEmpty().trim()
        val password = req.form("password").orEmpty()
        val user = store.users.firstOrNull { it.email.equals(email, ignoreCase = true) && it.password == password }
        if (user == null) {
            if (req.wantsJson) jsonError(422, "E-mail ou senha inválidos.") else redirect("/login")
        } else {
            val old = req.session!!
            store.sessions.remove(old.id)
            val fresh = Session(StubStore.randomToken(40), old.token, user.id)
            store.sessions[fresh.id] = fresh
            req.session = fresh
            req.user = user
            redirect("/painel/gestor")
        }
    }

    // The panel's home page; the app only reads its csrf token (refreshCsrf).
    route("GET", "/painel/gestor") { req ->
        htmlPage(req, "Painel", "<h1>${esc(store.stores.firstOrNull { it.id == req.user!!.storeId }?.name)}</h1><p>Olá, ${esc(req.user!!.name)}.</p>")
    }

    // Ends the session: a new guest session with a new token replaces it.
    route("POST", "/logout", Auth.NONE) { req ->
        store.sessions.remove(req.session!!.id)
        req.session = store.newSession()
        req.user = null
        if (req.wantsJson) json(mapOf("success" to true)) else redirect("/login")
    }

    // The app's first call after login and its 20 s poll (merchant_api.md §3.3).
    route("GET", "/painel/api/mobile/bootstrap") { req ->
        val st = store.stores.first { it.id == req.user!!.storeId }
        val stats = store.dayStats()
        json(linkedMapOf(
            "store" to linkedMapOf("id" to st.id, "name" to st.name, "is_open" to st.isOpen, "bot_on" to st.botOn,
                "auto_acceptable" to st.autoAcceptable),
            "stats" to linkedMapOf("revenue" to stats.revenue, "orders_count" to stats.total, "avg_ticket" to stats.avgTicket,
                "canceled_count" to stats.canceled, "completed_count" to stats.completed),
            "new_orders" to stats.newOrders,
            "recent_orders" to store.ordersNewestFirst().take(20).map { it.toJson() },
        ))
    }

    // Forgets a push token (logout, merchant_api.md §1.7).
    route("POST", "/painel/api/mobile/fcm-token/remove") { req ->
        val token = req.json?.get("fcm_token")?.takeIf { it.isJsonPrimitive }?.asString ?: req.form("fcm_token").orEmpty()
        val removed = store.fcmTokens.removeAll { it.token == token }
        json(mapOf("success" to true, "removed" to removed))
    }

    // Public files (no session, as Glide sends no cookies). A missing image gets a placeholder PNG.
    route("GET", "/storage/(.+)", Auth.NONE) { req ->
        store.files[req.path]?.let { bytes(it.bytes, it.contentType) }
            ?: if (Regex("(?i).+\\.(png|jpe?g|webp)").matches(req.path)) bytes(placeholderPng(req.path), "image/png")
            else jsonError(404, "Arquivo não encontrado.")
    }
}

/** A small solid PNG whose colour follows the path. */
private fun placeholderPng(key: String): ByteArray {
    val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color.getHSBColor((key.hashCode() and 0xffff) / 65535f, 0.45f, 0.85f)
    g.fillRect(0, 0, 64, 64)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
