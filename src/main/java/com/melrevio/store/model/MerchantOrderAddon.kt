/*
 * Priced add-on; order items add price times quantity to their totals.
 */
package com.melrevio.store.model

data class MerchantOrderAddon(
    val name: String,
    val price: Double,
    val quantity: Int = 1,
    val category: String = ""
)
