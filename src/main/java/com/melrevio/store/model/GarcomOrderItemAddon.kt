/*
 * Maps one addon object, read from id, name and price_cents, into a record.
 * GarcomOrderItem.fromJson calls it for each object in an item's addons.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomOrderItemAddon(
    val id: Int,
    val name: String,
    val priceCents: Int,
) {
    companion object {
        fun fromJson(json: JsonObject): GarcomOrderItemAddon = GarcomOrderItemAddon(
            id = json.int("id"),
            name = json.string("name"),
            priceCents = json.int("price_cents"),
        )
    }
}
