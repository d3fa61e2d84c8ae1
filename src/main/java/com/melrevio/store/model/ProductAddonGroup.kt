/*
 * Describes an add-on group with required flag, min/max counts and quantity option.
 */
package com.melrevio.store.model

data class ProductAddonGroup(
    val id: Int,
    val name: String,
    val required: Boolean,
    val min: Int,
    val max: Int,
    val allowQuantity: Boolean,
    val addons: List<ProductAddon>
)
