/*
 * Pairs an integer id with a display name for one option.
 */
package com.melrevio.store.model

data class CatalogOption(
    val id: Int,
    val name: String
)
