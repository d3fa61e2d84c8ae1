/*
 * Stores add-on group settings mostly as strings, with empty, disabled and "0" defaults.
 */
package com.melrevio.store.model

data class ProductAddonSetting(
    val id: Int,
    val name: String,
    val description: String = "",
    val enabled: Boolean = false,
    val required: String = "",
    val min: String = "",
    val max: String = "",
    val allowQuantity: String = "",
    val sortOrder: String = "0"
)
