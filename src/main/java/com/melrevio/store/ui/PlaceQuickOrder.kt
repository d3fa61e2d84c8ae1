package com.melrevio.store.ui

import com.google.gson.JsonObject

internal class PlaceQuickOrder(
    private val fragment: QuickSaleFragment,
    private val customer: JsonObject,
    private val payment: String,
    private val notes: String,
) {
    /**
     * Type, selected table and cart are read from the fragment when invoked, not at construction.
     */
    suspend operator fun invoke(): JsonObject {
        return fragment.api.createQuickOrder(
            fragment.type,
            fragment.selectedTable?.id,
            customer,
            fragment.cart.values.toList(),
            payment,
            notes,
        )
    }
}
