// Stand-in for the store's web panel back end, which cannot be had here: the panel's JSON form of
// an order (merchant_api.md §4.1), computed from the stored order, shared by every area that
// returns orders (bootstrap, order list/detail, quick sale, tables, customers).
package com.melrevio.store.stubs

/**
 * The Order object of merchant_api.md §4.1: money computed from items and addons
 * (sub_total = Σ line_total, total = sub_total + delivery_charge − coupon_discount,
 * payable = total − wallet_amount). [withItems] = false leaves out `items` (lists may omit them).
 * The map is mutable so a caller can add keys.
 */
fun Order.toJson(withItems: Boolean = true): LinkedHashMap<String, Any?> = linkedMapOf<String, Any?>(
    "id" to id,
    "unique_order_id" to uniqueId,
    "orderstatus_id" to statusId,
    "status_label" to statusLabel,
    "order_type" to type,
    "table_id" to (tableId ?: 0),
    "source" to source,
    "created_at" to iso(createdAt),
    "customer" to linkedMapOf("id" to (customerId ?: 0), "name" to customerName, "phone" to customerPhone),
    "customer_name" to customerName,
    "customer_phone" to customerPhone,
    "address" to address,
    "neighborhood" to neighborhood,
    "city" to city,
    "payment_method" to paymentMethod,
    "ifood_payment_label" to paymentLabel(paymentMethod),
    "order_comment" to notes,
    "sub_total" to subtotal,
    "delivery_charge" to deliveryFee,
    "coupon_discount" to discount,
    "coupon_name" to couponName,
    "total" to total,
    "wallet_amount" to walletAmount,
    "payable" to payable,
    "cash_collected_amount" to cashReceived,
    "cash_given_amount" to cashReceived,
    "cash_change_amount" to change,
    "is_online_paid" to isOnlinePaid,
    "ifood_paid_amount" to (if (isOnlinePaid) payable else 0.0),
    "ifood_charge_customer" to 0.0,
    "online_transaction_id" to onlineTransactionId,
    "online_payment_status" to onlinePaymentStatus,
    "reason" to reason,
    "driver_id" to driverId,
    "delivery_status" to deliveryStatus,
).apply {
    if (withItems) put("items", items.map { it.toJson() })
    if (payments.isNotEmpty()) put("payments", payments.map { mapOf("label" to it.label, "amount" to it.amount, "method" to it.method) })
}

/** An order line: unit `price` without addons, addon `quantity` = total units, `line_total` includes addons. */
fun OrderItem.toJson(): LinkedHashMap<String, Any?> = linkedMapOf<String, Any?>(
    "id" to id,
    "product_id" to productId,
    "name" to name,
    "quantity" to quantity,
    "price" to price,
    "comentario" to note,
    "line_total" to lineTotal,
    "addons" to addons.map {
        linkedMapOf("addon_id" to it.addonId, "name" to it.name, "price" to it.price, "quantity" to it.quantity, "category" to it.category)
    },
)
