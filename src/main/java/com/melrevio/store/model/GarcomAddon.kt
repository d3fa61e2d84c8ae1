/*
 * Holds one add-on parsed from a Gson `JsonObject`, with its price kept as a whole number of
 * cents.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomAddon(
    val id: Int,
    val name: String,
    val priceCents: Int,
    val isActive: Boolean = true
) {
    companion object {
        /**
         * `is_active` is the only key read with an explicit fallback, `true`.
         */
        fun fromJson(json: JsonObject) = GarcomAddon(
            id = json.int("id"),
            name = json.string("name"),
            priceCents = json.int("price_cents"),
            isActive = json.bool("is_active", true)
        )
    }
}
