package com.melrevio.store.model

import com.google.gson.JsonObject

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
     * A status id of 1 counts as new even if the label disagrees. fromJson uses 1 as the last
     * fallback, so orders without any status id start out new.
     */
    val isNew: Boolean get() = statusId == 1 || status.lowercase() in listOf("novo", "new", "pending")
    /**
     * Status labels are matched case-insensitively in both Portuguese and English.
     */
    val isFinal: Boolean get() = statusId in listOf(5, 6) || status.lowercase() in listOf("cancelado", "entregue", "canceled", "delivered")
    /**
     * Never negative: a total of 50.0 with 60.0 from the wallet gives 0.0.
     */
    val payable: Double get() = (total - walletAmount).coerceAtLeast(0.0)

    companion object {
        fun fromJson(json: JsonObject): MerchantOrder {
            // A customer object counts only when it has at least one member; an empty one falls
            // through to "user".
            val customer = obj(json, "customer").takeIf { it.size() > 0 } ?: obj(json, "user")
            val orderStatus = obj(json, "orderstatus")
            // Items are read from "items", with "orderitems" used when the first array is empty.
            val items = ifEmpty(array(json, "items")) { array(json, "orderitems") }
            
            // A positive table id marks a table order. It picks the type when order_type is blank
            // and names the customer when no name is given.
            val tableId = int(json, "table_id", int(json, "mesa_id"))
            
            // The derived type is used only when order_type is blank. A table id takes precedence
            // over is_pickup, so a table order is always "dinein" even when is_pickup is set.
            val orderType = string(json, "order_type").ifBlank {
                when {
                    tableId > 0 -> "dinein"
                    bool(json, "is_pickup") -> "pickup"
                    else -> "delivery"
                }
            }
            
            // Address parts that are blank are dropped before joining, so a missing city gives
            // "Rua A, Centro" rather than a trailing comma.
            return MerchantOrder(
                id = int(json, "id"),
                displayId = string(json, "unique_order_id").ifBlank { "#${int(json, "id")}" },
                statusId = int(json, "orderstatus_id", int(json, "status_id", 1)),
                status = string(json, "status_label").ifBlank { string(orderStatus, "name").ifBlank { "Novo" } },
                total = double(json, "total"),
                customerName = string(customer, "name").ifBlank { 
                    string(json, "customer_name").ifBlank {
                        // For example, table 7 with no customer name gives "Mesa 7".
                        if (tableId > 0) "Mesa $tableId" else "Cliente"
                    }
                },
                customerPhone = string(customer, "phone").ifBlank { string(json, "customer_phone") },
                address = listOf(
                    string(json, "delivery_dropoff_address").ifBlank { string(json, "address") },
                    string(json, "delivery_dropoff_neighborhood").ifBlank { string(json, "neighborhood") },
                    string(json, "delivery_dropoff_city").ifBlank { string(json, "city") }
                ).filter { it.isNotBlank() }.joinToString(", "),
                type = orderType,
                paymentMethod = string(json, "payment_method").ifBlank { string(json, "payment") },
                createdAt = string(json, "created_at").ifBlank { string(json, "created_at_br") },
                notes = string(json, "order_comment").ifBlank { string(json, "notes").ifBlank { string(json, "obs") } },
                items = items.mapNotNull { it.asObjectOrNull() }.map { item ->
                    val addons = ifEmpty(array(item, "order_item_addons")) { array(item, "addons") }
                    MerchantOrderItem(
                        id = int(item, "id"),
                        name = string(item, "name").ifBlank { string(obj(item, "item"), "name") },
                        quantity = int(item, "quantity", int(item, "qty", 1)),
                        unitPrice = double(item, "price", double(item, "unit_price")),
                        notes = string(item, "comentario").ifBlank { string(item, "notes").ifBlank { string(item, "obs") } },
                        addons = addons.mapNotNull { it.asObjectOrNull() }.map { addon ->
                            MerchantOrderAddon(
                                name = string(addon, "addon_name").ifBlank { string(addon, "name") },
                                price = double(addon, "addon_price", double(addon, "price")),
                                quantity = int(addon, "quantity", int(addon, "qty", 1)).coerceAtLeast(1),
                                category = string(addon, "addon_category_name").ifBlank { string(addon, "category") }
                            )
                        },
                        lineTotal = double(item, "line_total", double(item, "total"))
                    )
                },
                // Without an explicit wallet amount, the share not left payable is taken as paid from the wallet
                walletAmount = double(json, "wallet_amount", (double(json, "total") - double(json, "payable", double(json, "total"))).coerceAtLeast(0.0)),
                subtotal = double(json, "sub_total", double(json, "subtotal", double(json, "total"))),
                deliveryFee = double(json, "delivery_charge", double(json, "delivery_fee_amount", double(json, "delivery_fee"))),
                discount = double(json, "coupon_discount", double(json, "discount")),
                coupon = string(json, "coupon_name").ifBlank { string(json, "coupon_code") },
                cashReceived = double(json, "cash_collected_amount", double(json, "cash_received")),
                change = double(json, "cash_change_amount", double(json, "cash_change", double(json, "change"))),
                source = string(json, "source"),
                tableId = tableId,
                isOnlinePaid = bool(json, "is_online_paid"),
                onlinePaidAmount = double(json, "ifood_paid_amount"),
                amountToCollect = double(json, "ifood_charge_customer"),
                onlinePaymentLabel = string(json, "ifood_payment_label"),
                onlineTransactionId = string(json, "online_transaction_id"),
                onlinePaymentStatus = string(json, "online_payment_status")
            )
        }
    }
}
