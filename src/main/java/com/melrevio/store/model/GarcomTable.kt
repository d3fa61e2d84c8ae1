/*
 * Describes one table read from a Gson JsonObject: its id, name and status, the current order and
 * its total, who occupies it and since when, and a count of new kiosk orders.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomTable(
    val id: Int,
    val name: String,
    val status: String,
    val clientName: String,
    val currentOrderId: Int?,
    val currentTotalCents: Int,
    val occupiedSince: String,
    val occupiedBy: String,
    val newKioskOrdersCount: Int
) {
    /**
     * Only the exact string "livre" counts as free, and fromJson also uses that string when the
     * status is blank.
     */
    val isFree: Boolean get() = status == "livre"

    companion object {
        /**
         * A blank name becomes "Mesa " plus the id, so id 7 gives "Mesa 7"; a blank status becomes
         * "livre", which makes isFree true.
         */
        fun fromJson(json: JsonObject): GarcomTable {
            // currentOrderId is null when the key is missing, since Gson's get returns null, and
            // also when the key holds JSON null; otherwise asInt reads it.
            return GarcomTable(
                id = json.int("id"),
                name = json.string("name").ifBlank { "Mesa ${json.int("id")}" },
                status = json.string("status").ifBlank { "livre" },
                clientName = json.string("client_name"),
                currentOrderId = json.get("current_order_id")
                    ?.takeIf { !it.isJsonNull }
                    ?.asInt,
                currentTotalCents = json.int("current_total_cents"),
                occupiedSince = json.string("occupied_since"),
                occupiedBy = json.string("occupied_by"),
                newKioskOrdersCount = json.int("new_kiosk_orders_count")
            )
        }
    }
}
