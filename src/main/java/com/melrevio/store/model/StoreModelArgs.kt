package com.melrevio.store.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject

// Two-argument forms, as the order, tracking, feature and waiter parsers call them. They live in
// their own file: beside the extensions of StoreModels.kt they clash on the JVM signature.
fun obj(json: JsonObject, key: String): JsonObject = json.obj(key)
fun string(json: JsonObject, key: String): String = json.string(key)
fun int(json: JsonObject, key: String, fallback: Int = 0): Int = json.int(key, fallback)
fun double(json: JsonObject, key: String, fallback: Double = 0.0): Double = json.double(key, fallback)
fun bool(json: JsonObject, key: String, fallback: Boolean = false): Boolean = json.bool(key, fallback)
fun array(json: JsonObject, key: String): List<JsonElement> = json.array(key)
fun ifEmpty(list: List<JsonElement>, fallback: () -> List<JsonElement>): List<JsonElement> = list.ifEmpty(fallback)
