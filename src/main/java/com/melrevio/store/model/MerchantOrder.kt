/*
 * Turns a loosely shaped order JSON object into an immutable MerchantOrder with nested items and
 * addons. Each field is read by trying several alternative keys in turn, moving to the next key
 * when a string is blank or a nested value is empty, and finally using a fixed placeholder. The
 * order type, table id and customer name depend on one another, so the table id is read first. The
 * computed properties then classify the parsed status and work out the amount still owed.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

/**
 * Every optional money field defaults to 0.0 and every optional text field to an empty string, so
 * a caller never has to handle null.
 */
data class MerchantOrder(
    val id: Int,
    val displayId: String,
    val statusId: Int,
    val status: String,
    val total: Double,
    val customerName: String,
    val customerPhone: String,
    val address: String,
    val type: String,
    val paymentMethod: String,
    val createdAt: String,
    val notes: String,
    val items: List<MerchantOrderItem>,
    val walletAmount: Double = 0.0,
    val subtotal: Double = 0.0,
    val deliveryFee: Double = 0.0,
    val discount: Double = 0.0,
    val coupon: String = "",
    val cashReceived: Double = 0.0,
    val change: Double = 0.0,
    val source: String = "",
    val tableId: Int = 0,
    val isOnlinePaid: Boolean = false,
    val onlinePaidAmount: Double = 0.0,
    val amountToCollect: Double = 0.0,
    val onlinePaymentLabel: String = "",
    val onlineTransactionId: String = "",
    val onlinePaymentStatus: String = ""
) {
    /**
     * Either a status id of 1 or a matching lowercased label counts as new. The label list covers
     * both Portuguese and English wording.
     */
    val isNew: Boolean get() = statusId == 1 || status.lowercase() in listOf("novo", "new", "pending")
    /**
     * Either check alone is enough. A status id of 5 with an unrecognised label still counts as
     * final.
     */
    val isFinal: Boolean get() = statusId in listOf(5, 6) || status.lowercase() in listOf("cancelado", "entregue", "canceled", "delivered")
    /**
     * The value is clamped at zero so that a wallet balance larger than the total never gives a
     * negative amount. For example, a total of 50.0 with a wallet amount of 60.0 gives 0.0.
     */
    val payable: Double get() = (total - walletAmount).coerceAtLeast(0.0)

    companion object {
        fun fromJson(json: JsonObject): MerchantOrder {
            // An empty "customer" object is treated the same as a missing one, and "user" is read
            // instead.
            val customer = json.obj("customer").takeIf { it.size() > 0 } ?: json.obj("user")
            val orderStatus = json.obj("orderstatus")
            // The "orderitems" array is read only when "items" yields no elements.
            val items = json.array("items").ifEmpty { json.array("orderitems") }
            
            // The value read from "mesa_id" is passed as the default for "table_id", so "table_id"
            // wins whenever it is present.
            val tableId = json.int("table_id", json.int("mesa_id"))
            
            // The order type is inferred only when "order_type" is blank. For example, a table id
            // of 4 gives "dinein" even when "is_pickup" is true.
            val orderType = json.string("order_type").ifBlank {
                when {
                    tableId > 0 -> "dinein"
                    json.bool("is_pickup") -> "pickup"
                    else -> "delivery"
                }
            }
            
            // When "unique_order_id" is blank, the display id becomes "#" plus the numeric id,
            // such as "#42". The address keeps only the non-blank parts among street, neighborhood
            // and city and joins them with ", ". For example, "Rua A", "" and "Centro" become "Rua
            // A, Centro".
            return MerchantOrder(
                id = json.int("id"),
                displayId = json.string("unique_order_id").ifBlank { "#${json.int("id")}" },
                statusId = json.int("orderstatus_id", json.int("status_id", 1)),
                status = json.string("status_label").ifBlank { orderStatus.string("name").ifBlank { "Novo" } },
                total = json.double("total"),
                customerName = customer.string("name").ifBlank { 
                    json.string("customer_name").ifBlank {
                        // When no name is found, a dine-in order is labelled by its table, as in
                        // "Mesa 4", and any other order by a generic placeholder.
                        if (tableId > 0) "Mesa $tableId" else "Cliente"
                    }
                },
                customerPhone = customer.string("phone").ifBlank { json.string("customer_phone") },
                address = listOf(
                    json.string("delivery_dropoff_address").ifBlank { json.string("address") },
                    json.string("delivery_dropoff_neighborhood").ifBlank { json.string("neighborhood") },
                    json.string("delivery_dropoff_city").ifBlank { json.string("city") }
                ).filter { it.isNotBlank() }.joinToString(", "),
                type = orderType,
                paymentMethod = json.string("payment_method").ifBlank { json.string("payment") },
                createdAt = json.string("created_at").ifBlank { json.string("created_at_br") },
                notes = json.string("order_comment").ifBlank { json.string("notes").ifBlank { json.string("obs") } },
                items = items.mapNotNull { it.asObjectOrNull() }.map { item ->
                    val addons = item.array("order_item_addons").ifEmpty { item.array("addons") }
                    // Entries that are not JSON objects were already dropped by mapNotNull. The
                    // addon quantity is forced up to at least 1, while the item quantity is taken
                    // as read.
                    MerchantOrderItem(
                        id = item.int("id"),
                        name = item.string("name").ifBlank { item.obj("item").string("name") },
                        quantity = item.int("quantity", item.int("qty", 1)),
                        unitPrice = item.double("price", item.double("unit_price")),
                        notes = item.string("comentario").ifBlank { item.string("notes").ifBlank { item.string("obs") } },
                        addons = addons.mapNotNull { it.asObjectOrNull() }.map { addon ->
                            MerchantOrderAddon(
                                name = addon.string("addon_name").ifBlank { addon.string("name") },
                                price = addon.double("addon_price", addon.double("price")),
                                quantity = addon.int("quantity", addon.int("qty", 1)).coerceAtLeast(1),
                                category = addon.string("addon_category_name").ifBlank { addon.string("category") }
                            )
                        },
                        lineTotal = item.double("line_total", item.double("total"))
                    )
                },
                // Without an explicit wallet amount, the share not left payable is taken as paid from the wallet
                walletAmount = json.double("wallet_amount", (json.double("total") - json.double("payable", json.double("total"))).coerceAtLeast(0.0)),
                subtotal = json.double("sub_total", json.double("subtotal", json.double("total"))),
                deliveryFee = json.double("delivery_charge", json.double("delivery_fee_amount", json.double("delivery_fee"))),
                discount = json.double("coupon_discount", json.double("discount")),
                coupon = json.string("coupon_name").ifBlank { json.string("coupon_code") },
                cashReceived = json.double("cash_collected_amount", json.double("cash_received")),
                change = json.double("cash_change_amount", json.double("cash_change", json.double("change"))),
                source = json.string("source"),
                tableId = tableId,
                isOnlinePaid = json.bool("is_online_paid"),
                onlinePaidAmount = json.double("ifood_paid_amount"),
                amountToCollect = json.double("ifood_charge_customer"),
                onlinePaymentLabel = json.string("ifood_payment_label"),
                onlineTransactionId = json.string("online_transaction_id"),
                onlinePaymentStatus = json.string("online_payment_status")
            )
        }
    }
}
