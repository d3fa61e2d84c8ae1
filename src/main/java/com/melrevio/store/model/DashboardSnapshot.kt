/*
 * Turns store dashboard JSON into a DashboardSnapshot; every constructor parameter has a default,
 * so DashboardSnapshot() is a valid zeroed value. fromJson reads store fields from the store
 * object, counters from a stats object or the root, and recent orders through
 * MerchantOrder.fromJson. Most fields try several alternate keys in turn.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class DashboardSnapshot(
    val storeId: Int = 0,
    val storeName: String = "Minha loja",
    val isOpen: Boolean = false,
    val botOn: Boolean = false,
    val autoAcceptable: Boolean = false,
    val revenue: Double = 0.0,
    val orders: Int = 0,
    val averageTicket: Double = 0.0,
    val canceled: Int = 0,
    val newOrders: Int = 0,
    val recentOrders: List<MerchantOrder> = emptyList(),
) {
    companion object {
        fun fromJson(root: JsonObject): DashboardSnapshot {
            val store = root.obj("store")
            // Stats may come nested under "stats" or flat on the root object.
            val stats = root.obj("stats").takeIf { it.size() > 0 } ?: root
            // Uses "orders" only when "recent_orders" yields nothing. Non-object entries are
            // dropped.
            val recentOrders = (root.array("recent_orders").ifEmpty { root.array("orders") })
                .mapNotNull { it.asObjectOrNull() }
                .map { MerchantOrder.fromJson(it) }
            // Alternate keys are tried by nesting: the inner lookup runs first and becomes the
            // second argument of the outer one, e.g. revenue checks revenue, then total_revenue,
            // then today_revenue. storeName uses ifBlank instead, so a blank store name falls back
            // to root store_name, then "Minha loja". isOpen mixes store keys with root is_open.
            return DashboardSnapshot(
                storeId = store.int("id"),
                storeName = store.string("name").ifBlank { root.string("store_name").ifBlank { "Minha loja" } },
                isOpen = store.bool("is_open", store.bool("is_active", root.bool("is_open"))),
                botOn = store.bool("bot_on"),
                autoAcceptable = store.bool("auto_acceptable"),
                revenue = stats.double("revenue", stats.double("total_revenue", stats.double("today_revenue"))),
                orders = stats.int("orders_count", stats.int("total_orders", stats.int("today_orders"))),
                averageTicket = stats.double("avg_ticket", stats.double("average_ticket")),
                canceled = stats.int("canceled_count", stats.int("cancelled_count")),
                newOrders = root.int("new_orders", root.int("new_order_count")),
                recentOrders = recentOrders,
            )
        }
    }
}
