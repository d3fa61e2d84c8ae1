/*
 * Builds a StoreTable from a loosely shaped JSON object, trying nested order fields before flat
 * top-level ones and using a fallback for any field that is missing or blank.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

/**
 * Mesa da loja.
 * fromJson aceita formatos distintos de JSON e normaliza os campos.
 */
data class StoreTable(
    val id: Int,
    val name: String,
    val occupied: Boolean,
    val orderId: Int?,
    val total: Double,
    val customerName: String = ""
) {
    companion object {
        fun fromJson(json: JsonObject): StoreTable {
            val order = json.obj("order")
            // An id of zero or less counts as no order, so {"order":{"id":0},"order_id":7} yields
            // orderId 7.
            val orderId = order.int("id").takeIf { it > 0 }
                ?: json.int("order_id").takeIf { it > 0 }
            val id = json.int("id")
            val name = json.string("name").ifBlank {
                json.string("nome_mesa").ifBlank { "Mesa ${json.int("number", json.int("id"))}" }
            }
            // A linked order marks the table occupied even when occupied is false.
            val occupied = orderId != null ||
                json.bool("occupied") ||
                json.string("status") == "open"
            val total = order.double("total", json.double("order_total", json.double("total")))
            val customerName = order.obj("customer").string("name").ifBlank {
                json.string("customer_name")
            }
            return StoreTable(id, name, occupied, orderId, total, customerName)
        }
    }
}
