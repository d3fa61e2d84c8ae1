/*
 * Holds one priced product add-on, identified by an integer id.
 */
package com.melrevio.store.model

data class ProductAddon(
    val id: Int,
    val name: String,
    val price: Double
)
