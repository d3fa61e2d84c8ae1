package com.melrevio.store.network

import com.google.gson.JsonObject

/**
 * A missing or non-object value yields an empty object, so chained lookups never throw.
 */
private fun JsonObject.obj(key: String): JsonObject =
    try { this.getAsJsonObject(key) } catch (_: Throwable) { null } ?: JsonObject()

private fun JsonObject.string(key: String): String =
    try { this.get(key)?.takeIf { !it.isJsonNull }?.asString ?: "" } catch (_: Throwable) { "" }

/**
 * A missing key, JSON null or unconvertible value all return the default.
 */
private fun JsonObject.int(key: String, default: Int = 0): Int =
    try { this.get(key)?.takeIf { !it.isJsonNull }?.asInt ?: default } catch (_: Throwable) { default }

private fun JsonObject.double(key: String, default: Double = 0.0): Double =
    try { this.get(key)?.takeIf { !it.isJsonNull }?.asDouble ?: default } catch (_: Throwable) { default }

private fun JsonObject.bool(key: String, default: Boolean = false): Boolean =
    try { this.get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: default } catch (_: Throwable) { default }
