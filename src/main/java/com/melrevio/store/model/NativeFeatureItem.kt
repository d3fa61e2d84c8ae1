/*
 * Holds one display item read from a Gson JsonObject and keeps the whole object in raw for keys
 * not mapped here.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class NativeFeatureItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val status: String,
    val amount: String,
    val raw: JsonObject
) {
    companion object {
        fun fromJson(json: JsonObject): NativeFeatureItem {
            // A blank title falls back to name, then to the literal Item; a blank subtitle falls
            // back to description and a blank amount to value.
            return NativeFeatureItem(
                id = json.string("id"),
                title = json.string("title").ifBlank { json.string("name").ifBlank { "Item" } },
                subtitle = json.string("subtitle").ifBlank { json.string("description") },
                status = json.string("status"),
                amount = json.string("amount").ifBlank { json.string("value") },
                raw = json
            )
        }
    }
}
