/*
 * Provides lenient Gson readers that the fromJson builders use to pull typed fields. Each wraps
 * its lookup in runCatching, so a missing key, a JSON null or a value of the wrong type yields the
 * fallback instead of throwing.
 */
package com.melrevio.store.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonElement.asObjectOrNull(): JsonObject? =
    if (isJsonObject) asJsonObject else null

fun JsonObject.string(key: String): String =
    runCatching { get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty() }.getOrDefault("")

/**
 * A numeric string such as "12" also parses, while an unparsable one returns the fallback.
 */
fun JsonObject.int(key: String, fallback: Int = 0): Int =
    runCatching { get(key)?.takeIf { !it.isJsonNull }?.asInt ?: fallback }.getOrDefault(fallback)

fun JsonObject.double(key: String, fallback: Double = 0.0): Double =
    runCatching { get(key)?.takeIf { !it.isJsonNull }?.asDouble ?: fallback }.getOrDefault(fallback)

// Accepts JSON booleans, numbers (1 = true) and textual flags such as "yes" or "open".
fun JsonObject.bool(key: String, fallback: Boolean = false): Boolean =
    runCatching {
        val el = get(key)?.takeIf { !it.isJsonNull } ?: return@runCatching fallback
        when {
            el.isJsonPrimitive && el.asJsonPrimitive.isBoolean -> el.asBoolean
            // Only an int value of exactly 1 counts as true, so 2 or 0 gives false.
            el.isJsonPrimitive && el.asJsonPrimitive.isNumber -> el.asInt == 1
            else -> el.asString.lowercase() in listOf("1", "true", "yes", "open", "active")
        }
    }.getOrDefault(fallback)

/**
 * A missing key or a non-object value gives a new empty object, so a chained string call yields an
 * empty string.
 */
fun JsonObject.obj(key: String): JsonObject =
    runCatching { getAsJsonObject(key) }.getOrNull() ?: JsonObject()

/**
 * A missing key or a non-array value gives an empty list.
 */
fun JsonObject.array(key: String): List<JsonElement> =
    runCatching { getAsJsonArray(key)?.toList() }.getOrNull().orEmpty()

/**
 * The fallback runs only when the list is empty, letting callers try an alternate key.
 */
fun List<JsonElement>.ifEmpty(fallback: () -> List<JsonElement>): List<JsonElement> =
    if (isEmpty()) fallback() else this
