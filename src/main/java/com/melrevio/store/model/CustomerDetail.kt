/*
 * Holds one customer's full record and builds it from a Gson JsonObject in fromJson, which reads
 * snake_case keys into each field. The recent_orders array is turned into CustomerOrderSummary
 * rows inside the same call.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

/** Detalhe completo do cliente. */
data class CustomerDetail(
    val id: Int,
    val name: String,
    val phone: String,
    val email: String,
    val address: String,
    val neighborhood: String,
    val city: String,
    val createdAt: String,
    val ordersCount: Int,
    val totalSpent: Double,
    val cashbackBalance: Double,
    val cashbackBlocked: Boolean,
    val recentOrders: List<CustomerOrderSummary>,
) {
    companion object {
        /**
         * Nested orders are read with the same key helpers as the top-level fields. Entries for
         * which asObjectOrNull returns null are dropped by mapNotNull before mapping, so a
         * three-entry array with one such entry gives two summaries.
         */
        fun fromJson(json: JsonObject): CustomerDetail = CustomerDetail(
            id = json.int("id"),
            name = json.string("name"),
            phone = json.string("phone"),
            email = json.string("email"),
            address = json.string("address"),
            neighborhood = json.string("neighborhood"),
            city = json.string("city"),
            createdAt = json.string("created_at"),
            ordersCount = json.int("orders_count"),
            totalSpent = json.double("total_spent"),
            cashbackBalance = json.double("cashback_balance"),
            cashbackBlocked = json.bool("cashback_blocked"),
            recentOrders = json.array("recent_orders").mapNotNull { it.asObjectOrNull() }.map { obj ->
                CustomerOrderSummary(
                    id = obj.int("id"),
                    displayId = obj.string("display_id"),
                    total = obj.double("total"),
                    status = obj.string("status"),
                    createdAt = obj.string("created_at"),
                )
            },
        )
    }
}
