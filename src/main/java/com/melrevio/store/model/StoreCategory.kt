/*
 * Holds a store category's numeric id and display name.
 */
package com.melrevio.store.model

data class StoreCategory(
    val id: Int,
    val name: String
)
