/*
 * Builds one order line, with quantity, unit price, note and subtotal in cents, from JSON for
 * GarcomOrderDetail.fromJson.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomOrderItem(
    val id: Int,
    val itemId: Int,
    val name: String,
    val qty: Int,
    val priceCents: Int,
    val obs: String,
    val subtotalCents: Int,
    val addons: List<GarcomOrderItemAddon>,
) {
    companion object {
        /**
         * Only qty passes 1 as the extra argument to int. Addons are filtered like the order's
         * items, skipping any entry for which asObjectOrNull yields null.
         */
        fun fromJson(json: JsonObject): GarcomOrderItem = GarcomOrderItem(
            id = json.int("id"),
            itemId = json.int("item_id"),
            name = json.string("item_name"),
            qty = json.int("qty", 1),
            priceCents = json.int("price_cents"),
            obs = json.string("obs"),
            subtotalCents = json.int("subtotal_cents"),
            addons = json.array("addons").mapNotNull { it.asObjectOrNull()?.let(GarcomOrderItemAddon::fromJson) },
        )
    }
}
