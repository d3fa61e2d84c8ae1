package com.melrevio.store.model

/**
 * Example without lineTotal: quantity 2 at 5.0 plus addon 1.5 × 2 gives 13.0.
 */
data class MerchantOrderItem(
    val id: Int,
    val name: String,
    val quantity: Int,
    val unitPrice: Double,
    val notes: String = "",
    val addons: List<MerchantOrderAddon> = emptyList(),
    val lineTotal: Double = 0.0
) {
    // Uses the given line total when positive, otherwise unit price times quantity plus all addons.
    val calculatedTotal: Double
        get() = lineTotal.takeIf { it > 0 } ?: (unitPrice * quantity + addons.sumOf { addon ->
            addon.price * addon.quantity
        })
}
