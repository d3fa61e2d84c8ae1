package com.melrevio.store.model

data class CartLine(
    val product: StoreProduct,
    var quantity: Int = 1,
    var notes: String = "",
    val addons: List<SelectedAddon> = emptyList()
) {
    val unitPrice: Double get() = product.price + addons.sumOf { it.subtotal }

    /**
     * Unit price includes addons, so price 10.0 with addon subtotals 2.0 and 1.5 at quantity 3
     * gives 13.5 × 3 = 40.5.
     */
    val subtotal: Double get() = unitPrice * quantity

    // Product id, then each addon id and quantity sorted by addon id, then the trimmed notes if any
    val signature: String
        get() {
            val builder = StringBuilder(product.id.toString())
            // Sorting gives lines with the same addons in a different order the same signature.
            addons.sortedBy { it.addon.id }.forEach { addon ->
                builder.append(':').append(addon.addon.id).append('x').append(addon.quantity)
            }
            if (notes.isNotBlank()) {
                builder.append(':').append(notes.trim())
            }
            return builder.toString()
        }
}
