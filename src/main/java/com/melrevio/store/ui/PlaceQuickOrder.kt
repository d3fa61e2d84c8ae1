package com.melrevio.store.ui

import com.google.gson.JsonObject

/**
 * Type, selected table and cart are read from the fragment when called.
 */
internal fun submitOrder(
    fragment: QuickSaleFragment,
    customer: JsonObject,
    payment: String,
    notes: String,
): JsonObject {
    return fragment.api.createQuickOrder(
        fragment.type,
        fragment.selectedTable?.id,
        customer,
        fragment.cart.values.toList(),
        payment,
        notes,
    )
}
