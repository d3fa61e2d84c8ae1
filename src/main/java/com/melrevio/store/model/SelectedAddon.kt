/*
 * Pairs an addon with its group and a mutable quantity; subtotal is recomputed on each read, e.g.
 * price 2.5 times quantity 3 gives 7.5.
 */
package com.melrevio.store.model

data class SelectedAddon(
    val addon: ProductAddon,
    val groupName: String,
    var quantity: Int = 1
) {
    val subtotal: Double get() = addon.price * quantity
}
