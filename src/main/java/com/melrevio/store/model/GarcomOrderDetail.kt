/*
 * Turns an order's JSON object into an immutable snapshot holding table, client, status and money
 * fields in cents. It hands each entry of "items" to GarcomOrderItem.fromJson, which in turn
 * builds that item's addons, so one call converts the whole nested order.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomOrderDetail(
    val id: Int,
    val uniqueId: String,
    val mesaId: Int,
    val mesaName: String,
    val clientName: String,
    val subtotalCents: Int,
    val serviceCents: Int,
    val discountCents: Int,
    val totalCents: Int,
    val status: Int,
    val items: List<GarcomOrderItem>,
) {
    companion object {
        /**
         * Totals are copied as sent and never recomputed from the items. Entries for which
         * asObjectOrNull yields null are dropped, so a bad entry shortens the list instead of
         * failing the parse.
         */
        fun fromJson(json: JsonObject): GarcomOrderDetail = GarcomOrderDetail(
            id = json.int("id"),
            uniqueId = json.string("unique_id"),
            mesaId = json.int("mesa_id"),
            mesaName = json.string("mesa_name"),
            clientName = json.string("client_name"),
            subtotalCents = json.int("subtotal_cents"),
            serviceCents = json.int("service_cents"),
            discountCents = json.int("discount_cents"),
            totalCents = json.int("total_cents"),
            status = json.int("status"),
            items = json.array("items").mapNotNull { it.asObjectOrNull()?.let(GarcomOrderItem::fromJson) },
        )
    }
}
