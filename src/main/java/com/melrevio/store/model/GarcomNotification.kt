/*
 * Represents an in-app notice for a waiter, decoded from a Gson JsonObject. Keys such as mesa_name
 * and created_at map onto the properties, and createdAt is kept as a raw string.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

/**
 * Notificação in-app do garçom, opcionalmente ligada a um pedido.
 */
data class GarcomNotification(
    val id: Int,
    val type: String,
    val message: String,
    val mesaName: String,
    val orderId: Int?,
    val createdAt: String
) {
    companion object {
        /**
         * orderId is null when order_id is missing or JSON null, which marks a notice with no
         * linked order.
         */
        fun fromJson(json: JsonObject): GarcomNotification = GarcomNotification(
            id        = json.int("id"),
            type      = json.string("type"),
            message   = json.string("message"),
            mesaName  = json.string("mesa_name"),
            orderId   = json.get("order_id")?.let { if (it.isJsonNull) null else it.asInt },
            createdAt = json.string("created_at")
        )
    }
}
