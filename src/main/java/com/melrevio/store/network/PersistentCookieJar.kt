/*
 * Keeps OkHttp cookies across restarts by mirroring an in-memory list of CookieRecord entries into
 * SessionManager.cookieJson as JSON. The list is restored at construction with expired entries
 * dropped. It is replaced per name, domain and path as responses arrive and pruned of expired
 * entries on each request, and each change is written back through persist. The public methods are
 * synchronized on the jar, so calls from different threads see one consistent list.
 */
package com.melrevio.store.network

import com.melrevio.store.util.SessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookie jar simples e persistente.
 * Os cookies ficam salvos como JSON no SessionManager.
 */
class PersistentCookieJar(private val session: SessionManager) : CookieJar {

    data class CookieRecord(
        val name: String,
        val value: String,
        val domain: String,
        val path: String,
        val expiresAt: Long,
        val secure: Boolean,
        val httpOnly: Boolean,
        val hostOnly: Boolean
    ) {
        /**
         * Returns null when Cookie.Builder rejects a stored field, so loadForRequest skips that
         * record instead of failing.
         */
        fun toCookie(): Cookie? = try {
            val builder = Cookie.Builder()
                .name(name)
                .value(value)
            if (hostOnly) builder.hostOnlyDomain(domain) else builder.domain(domain)
            builder.path(path)
                .expiresAt(expiresAt)
                .apply { if (secure) secure() }
                .apply { if (httpOnly) httpOnly() }
                .build()
        } catch (_: Throwable) {
            null
        }

        companion object {
            fun from(cookie: Cookie): CookieRecord = CookieRecord(
                name = cookie.name,
                value = cookie.value,
                domain = cookie.domain,
                path = cookie.path,
                expiresAt = if (cookie.persistent) cookie.expiresAt else System.currentTimeMillis() + 30L * 24 * 3600 * 1000,
                secure = cookie.secure,
                httpOnly = cookie.httpOnly,
                hostOnly = cookie.hostOnly
            )
        }
    }

    private val gson = Gson()
    private val records = mutableListOf<CookieRecord>()

    init {
        // Restaura cookies salvos
        val type = object : TypeToken<List<CookieRecord>>() {}.type
        val stored = try {
            // Missing or malformed JSON yields null, leaving the jar empty.
            gson.fromJson<List<CookieRecord>>(session.cookieJson, type)
        } catch (_: Throwable) {
            null
        }
        stored?.forEach { record ->
            if (record.expiresAt > System.currentTimeMillis()) records.add(record)
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { cookie ->
            // remove duplicado com mesmo nome, domínio e caminho
            records.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            // A cookie whose expiry is not in the future removes the old entry without adding a
            // new one, which is how a server deletes a cookie.
            if (cookie.expiresAt > System.currentTimeMillis()) {
                records.add(CookieRecord.from(cookie))
            }
        }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // limpa expirados
        records.removeAll { it.expiresAt <= System.currentTimeMillis() }
        // Writes back on every request, even when nothing expired.
        persist()
        return records.mapNotNull { it.toCookie() }.filter { it.matches(url) }
    }

    @Synchronized
    fun clear() {
        records.clear()
        persist()
    }

    @Synchronized
    fun value(name: String): String? = records.lastOrNull { it.name == name }?.value

    private fun persist() {
        session.cookieJson = gson.toJson(records)
    }
}
